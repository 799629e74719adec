/*
 * Turns a publishing license into a user policy through the rights service and uses that policy's
 * crypto protocol to encrypt or decrypt byte arrays and whole streams. acquirePolicy stores the
 * policy in userPolicy, which protectStream and unprotectStream read, so it must succeed before
 * either is called. encryptBuffer and decryptBuffer take the policy as an argument instead. Each
 * step reports Starting, Completed or Faulted events to the one listener, if one is set. All work
 * runs on the caller's thread.
 */
package com.zaltero.sdk.rms;

import android.content.Context;
import android.content.Intent;

import com.microsoft.rightsmanagement.UserPolicy;
import com.microsoft.rightsmanagement.exceptions.ProtectionException;
import com.microsoft.rightsmanagement.exceptions.internal.CryptoException;
import com.microsoft.rightsmanagement.policies.InternalUserPolicy;
import com.microsoft.rightsmanagement.streams.crypto.CryptoProviderFactory;
import com.microsoft.rightsmanagement.streams.crypto.interfaces.ICryptoProvider;
import com.zaltero.sdk.PDFViewCtrl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.UnaryOperator;

/**
 * Works with the rights service: gets the policy of a document's publishing license, and
 * encrypts or decrypts data and streams with it, telling its listener how each step goes.
 */
class RmsEngine {
    enum Status { Starting, Running, Completed, Cancelled, Faulted }

    enum Result { None, Encrypted, Decrypted }

    /**
     * One immutable report of a step: its status, what was produced and a message, empty on
     * success.
     */
    static class Event {
        private final Status status;
        private final Result result;
        private final String message;

        Event(Status status, Result result, String message) {
            this.status = status;
            this.result = result;
            this.message = message;
        }

        Status getStatus() {
            return status;
        }

        Result getResult() {
            return result;
        }

        String getMessage() {
            return message;
        }
    }

    interface EventListener {
        void onEvent(Event event);
    }

    private final Context context;
    private final RmsAuthHelper authHelper = new RmsAuthHelper();
    private EventListener listener;
    /**
     * Set by acquirePolicy and cleared when it fails or by onEncrypted; null makes every stream
     * operation fault.
     */
    private UserPolicy userPolicy;

    RmsEngine(Context context, PDFViewCtrl viewCtrl, RmsSecurityHandler handler) {
        this.context = context;
    }

    void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, events are dropped.
     */
    private void post(Status status, Result result, String message) {
        if (listener != null) {
            listener.onEvent(new Event(status, result, message));
        }
    }

    /** Each operation runs to its end when called, so none is left to cancel. */
    void cancel() {
    }

    RmsAuthHelper getAuthHelper() {
        return authHelper;
    }

    /** The engine opens no screen of its own, so no result comes back to it. */
    static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void acquirePolicy(byte[] publishingLicense) {
        post(Status.Starting, Result.None, "Getting the rights to the document");
        try {
            // Blocks until the service answers; a failure clears the policy so that an earlier
            // document's policy is not used.
            userPolicy = UserPolicy.acquire(context, publishingLicense);
            post(Status.Completed, Result.None, "");
        } catch (ProtectionException e) {
            userPolicy = null;
            post(Status.Faulted, Result.None, e.getMessage());
        }
    }

    UserPolicy getUserPolicy() {
        return userPolicy;
    }

    /** The protecting policy is not kept for the next document. */
    void onEncrypted() {
        userPolicy = null;
    }

    private ICryptoProvider provider(UserPolicy policy) {
        // instanceof is false for null too, so a missing policy also posts Faulted and yields
        // null.
        if (!(policy instanceof InternalUserPolicy)) {
            post(Status.Faulted, Result.None, "No rights to the document");
            return null;
        }
        try {
            // The cipher comes from the crypto protocol in the publishing policy's usage
            // restrictions.
            return new CryptoProviderFactory().create(((InternalUserPolicy) policy).getPublishingPolicy()
                    .getUsageRestrictions().getCryptoProtocol());
        } catch (CryptoException e) {
            post(Status.Faulted, Result.None, e.getMessage());
            return null;
        }
    }

    byte[] encryptBuffer(UserPolicy policy, byte[] data) {
        ICryptoProvider provider = provider(policy);
        // Null after a Faulted event when no provider could be made.
        return provider == null ? null : provider.encrypt(data);
    }

    byte[] decryptBuffer(UserPolicy policy, byte[] data) {
        ICryptoProvider provider = provider(policy);
        return provider == null ? null : provider.decrypt(data);
    }

    private boolean transform(InputStream in, OutputStream out, UnaryOperator<byte[]> cipher) {
        // Both streams are closed whether the transform succeeds or fails.
        try (InputStream input = in; OutputStream output = out) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The whole input is gathered in memory before one cipher call: a 20000-byte stream is
            // read as 8192, 8192 and 3616 bytes and then ciphered at once. read returns -1 at the
            // end, which stops the loop.
            for (int count; (count = input.read(buffer)) > 0; ) {
                data.write(buffer, 0, count);
            }
            output.write(cipher.apply(data.toByteArray()));
            return true;
        } catch (IOException e) {
            post(Status.Faulted, Result.None, e.getMessage());
            return false;
        }
    }

    void protectStream(InputStream in, OutputStream out, String serializedPolicy, ResultCallback<Integer, Void, Void> callback) {
        ICryptoProvider provider = provider(userPolicy);
        // With no provider transform is skipped and done is false.
        boolean done = provider != null && transform(in, out, provider::encrypt);
        // The callback hears first, with the permission bits of RmsFileUtil.getPermissions on
        // success and null on failure; the Completed event follows only on success.
        callback.onResult(done, done ? RmsFileUtil.getPermissions(userPolicy) : null, null, null);
        if (done) {
            post(Status.Completed, Result.Encrypted, "");
        }
    }

    void unprotectStream(InputStream in, OutputStream out, ResultCallback<Void, Void, Void> callback) {
        ICryptoProvider provider = provider(userPolicy);
        boolean done = provider != null && transform(in, out, provider::decrypt);
        // Same order as protectStream: the callback comes first, then the Completed event, and no
        // value is passed.
        callback.onResult(done, null, null, null);
        if (done) {
            post(Status.Completed, Result.Decrypted, "");
        }
    }
}
