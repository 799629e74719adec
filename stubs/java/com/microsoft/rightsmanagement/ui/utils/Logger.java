package com.microsoft.rightsmanagement.ui.utils;

/** Stand-in for the Microsoft Rights Management UI library's logger (not served): it logs nothing. */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void setAndroidLogEnabled(boolean enabled) {
    }
}
