package com.microsoft.rightsmanagement.policies;

import com.microsoft.rightsmanagement.UserPolicy;

/** Stand-in for the Microsoft Rights Management SDK's policy details (not served). */
public abstract class InternalUserPolicy extends UserPolicy {
    public interface CryptoProtocol {
    }

    public interface UsageRestrictions {
        CryptoProtocol getCryptoProtocol();
    }

    public interface PublishingPolicy {
        UsageRestrictions getUsageRestrictions();
    }

    public abstract PublishingPolicy getPublishingPolicy();

    public abstract byte[] getSerializedContentPolicy();
}
