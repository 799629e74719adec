package com.microsoft.rightsmanagement;

import android.content.Context;

import com.microsoft.rightsmanagement.exceptions.ProtectionException;

/**
 * Stand-in for the Microsoft Rights Management SDK's user policy (not served). The rights service
 * that hands policies out cannot be reached from here, so the stand-in refuses every request.
 */
public abstract class UserPolicy {
    /** The rights on the document: "OWNER", "VIEW", "EDIT", "PRINT", "EXTRACT". */
    public abstract boolean accessCheck(String right);

    /** Asks the rights service for the policy of a publishing license; always refused here. */
    public static UserPolicy acquire(Context context, byte[] publishingLicense) throws ProtectionException {
        throw new ProtectionException("The rights service refused access to this document");
    }
}
