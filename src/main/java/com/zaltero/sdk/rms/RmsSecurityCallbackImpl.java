package com.zaltero.sdk.rms;

import com.zaltero.sdk.pdf.RMSSecurityCallback;

/** The SDK's security callback for a rights-protected document: decrypts through the session. */
class RmsSecurityCallbackImpl extends RMSSecurityCallback {
    private final RmsSecurityHandler handler;

    RmsSecurityCallbackImpl(RmsSecurityHandler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] decryptData(byte[] data) {
        // Each call goes straight to the handler, so decryption uses whatever session the handler
        // holds.
        return handler.decryptData(data);
    }
}
