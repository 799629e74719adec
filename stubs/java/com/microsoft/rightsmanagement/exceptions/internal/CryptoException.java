package com.microsoft.rightsmanagement.exceptions.internal;

/** Stand-in for the Microsoft Rights Management SDK's crypto failure (not served). */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
