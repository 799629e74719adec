package com.zaltero.sdk;

/**
 * Stand-in for the PDF SDK's exception (the SDK is proprietary and not served). Unchecked, as the
 * project's code catches it around calls that declare nothing.
 */
public class PDFException extends RuntimeException {
    public PDFException(int errorCode) {
        super("PDF error " + errorCode);
    }
}
