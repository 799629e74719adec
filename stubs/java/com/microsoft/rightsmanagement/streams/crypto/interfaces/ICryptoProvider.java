package com.microsoft.rightsmanagement.streams.crypto.interfaces;

/** Stand-in for the Microsoft Rights Management SDK's cipher of a policy (not served). */
public interface ICryptoProvider {
    int getBlockSize();

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
