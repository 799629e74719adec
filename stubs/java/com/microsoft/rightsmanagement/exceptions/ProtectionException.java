package com.microsoft.rightsmanagement.exceptions;

/** Stand-in for the Microsoft Rights Management SDK's refusal (not served). */
public class ProtectionException extends Exception {
    public ProtectionException(String message) {
        super(message);
    }
}
