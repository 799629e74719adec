package com.microsoft.aad.adal;

/** Stand-in for the Azure AD authentication library's logger (ADAL, not used here): it logs nothing. */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void setAndroidLogEnabled(boolean enabled) {
    }
}
