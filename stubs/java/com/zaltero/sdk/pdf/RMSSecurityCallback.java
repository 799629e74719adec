package com.zaltero.sdk.pdf;

/** Stand-in for the PDF SDK's rights-management security callback: decrypts a document's data. */
public abstract class RMSSecurityCallback {
    public abstract byte[] decryptData(byte[] data);
}
