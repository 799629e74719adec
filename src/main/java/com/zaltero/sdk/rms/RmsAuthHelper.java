package com.zaltero.sdk.rms;

import com.microsoft.aad.adal.AuthenticationContext;

/** The sign-in to the rights service, whose screens answer through the view's activity results. */
class RmsAuthHelper {
    /**
     * One context per helper; it is never replaced.
     */
    private final AuthenticationContext authContext = new AuthenticationContext();

    AuthenticationContext getAuthContext() {
        return authContext;
    }
}
