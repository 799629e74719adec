package com.zaltero.sdk.rms;

import com.zaltero.sdk.common.fxcrt.FileWriterCallback;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Writes the payload document that the SDK takes out of a wrapper to a file. */
class PayloadFileWriter extends FileWriterCallback {
    private final String path;

    PayloadFileWriter(String path) {
        this.path = path;
    }

    @Override
    public boolean writeBlock(byte[] data, long offset) {
        // The file is opened for each block and written at the given offset, so blocks can come in
        // any order. "rw" creates the file when it is missing.
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.seek(offset);
            file.write(data);
            return true;
        } catch (IOException e) {
            // false reports that the block was not written.
            return false;
        }
    }
}
