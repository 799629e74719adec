package com.microsoft.aad.adal;

import android.content.Intent;

/** Stand-in for the Azure AD authentication library's sign-in (ADAL): it shows no sign-in screen, so no result comes back. */
public class AuthenticationContext {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
