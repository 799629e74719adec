package com.zaltero.sdk.common.fxcrt;

/** Stand-in for the PDF SDK's file reader callback: a document read from a source of the app's. */
public abstract class FileReaderCallback {
    public abstract long getSize();

    public abstract byte[] readBlock(long offset, long size);
}
