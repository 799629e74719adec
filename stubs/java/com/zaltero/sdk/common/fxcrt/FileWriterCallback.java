package com.zaltero.sdk.common.fxcrt;

/** Stand-in for the PDF SDK's file writer callback: a file written by the SDK to a sink of the app's. */
public abstract class FileWriterCallback {
    public abstract boolean writeBlock(byte[] data, long offset);
}
