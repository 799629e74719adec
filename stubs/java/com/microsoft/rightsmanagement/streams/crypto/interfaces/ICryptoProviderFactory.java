package com.microsoft.rightsmanagement.streams.crypto.interfaces;

import com.microsoft.rightsmanagement.exceptions.internal.CryptoException;
import com.microsoft.rightsmanagement.policies.InternalUserPolicy;

/** Stand-in for the Microsoft Rights Management SDK's cipher factory (not served). */
public interface ICryptoProviderFactory {
    ICryptoProvider create(InternalUserPolicy.CryptoProtocol protocol) throws CryptoException;
}
