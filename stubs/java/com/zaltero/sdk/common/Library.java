package com.zaltero.sdk.common;

import com.zaltero.sdk.pdf.RMSSecurityCallback;

/**
 * Stand-in for the PDF SDK's library entry (the SDK is proprietary and not served).
 * {@link #initialize} is the SDK's licence check: no serial or key is made for it, and this
 * stand-in refuses every one.
 */
public class Library {
    /** What initialize answers: the licence is refused. */
    public static final int e_ErrInvalidLicense = 7;

    public static int initialize(String sn, String key) {
        return e_ErrInvalidLicense;
    }

    /** The stand-in decrypts through no security callback: documents of such a filter stay closed. */
    public static void registerSecurityCallback(String filter, RMSSecurityCallback callback) {
    }

    public static void unregisterSecurityCallback(String filter) {
    }
}
