package com.google.mlkit.nl.languageid;

/**
 * Stand-in for ML Kit's language identification (not served): its client hands on to the
 * optimaize language-detector library.
 */
public final class LanguageIdentification {
    private static LanguageIdentifier client;

    private LanguageIdentification() {
    }

    public static synchronized LanguageIdentifier getClient() {
        if (client == null) {
            client = new LanguageIdentifier();
        }
        return client;
    }
}
