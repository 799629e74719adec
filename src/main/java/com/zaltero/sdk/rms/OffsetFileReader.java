/*
 * Serves the SDK a byte range that starts at offset within a buffer or a file, so the SDK's
 * position 0 is the byte at offset.
 */
package com.zaltero.sdk.rms;

import com.zaltero.sdk.common.fxcrt.FileReaderCallback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** Reads the document that a wrapper holds from the wrapper offset on, from a buffer or a file. */
class OffsetFileReader extends FileReaderCallback {
    private final byte[] buffer;
    private final String path;
    private final int offset;

    /**
     * Each constructor sets exactly one of buffer and path, and every method picks its source by
     * buffer != null.
     */
    OffsetFileReader(byte[] buffer, int offset) {
        this.buffer = buffer;
        this.path = null;
        this.offset = offset;
    }

    OffsetFileReader(String path, int offset) {
        this.buffer = null;
        this.path = path;
        this.offset = offset;
    }

    @Override
    public long getSize() {
        if (buffer != null) {
            // For a 1000-byte buffer and offset 200 the size is 800, and readBlock(10, 50) copies
            // bytes 210 to 259.
            return buffer.length - offset;
        }
        return new File(path).length() - offset;
    }

    @Override
    public byte[] readBlock(long position, long size) {
        if (buffer != null) {
            return Arrays.copyOfRange(buffer, (int) (offset + position), (int) (offset + position + size));
        }
        byte[] block = new byte[(int) size];
        // The file is opened again for each block; a read past its end makes readFully throw, and
        // the block comes back null.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset + position);
            file.readFully(block);
        } catch (IOException e) {
            return null;
        }
        return block;
    }
}
