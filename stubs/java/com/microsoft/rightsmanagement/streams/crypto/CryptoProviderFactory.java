package com.microsoft.rightsmanagement.streams.crypto;

import com.microsoft.rightsmanagement.exceptions.internal.CryptoException;
import com.microsoft.rightsmanagement.policies.InternalUserPolicy;
import com.microsoft.rightsmanagement.streams.crypto.interfaces.ICryptoProvider;
import com.microsoft.rightsmanagement.streams.crypto.interfaces.ICryptoProviderFactory;

/** Stand-in for the Microsoft Rights Management SDK's cipher factory: its keys come from the rights service, so it refuses. */
public class CryptoProviderFactory implements ICryptoProviderFactory {
    @Override
    public ICryptoProvider create(InternalUserPolicy.CryptoProtocol protocol) throws CryptoException {
        throw new CryptoException("No key without the rights service");
    }
}
