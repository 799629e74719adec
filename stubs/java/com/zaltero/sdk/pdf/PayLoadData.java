package com.zaltero.sdk.pdf;

/** Stand-in for the PDF SDK's payload description of a wrapper document (PDF 2.0 encrypted payload). */
public class PayLoadData {
    private final String cryptoFilter;
    private final String description;
    private final float version;

    public PayLoadData(String cryptoFilter, String description, float version) {
        this.cryptoFilter = cryptoFilter;
        this.description = description;
        this.version = version;
    }

    public String getCrypto_filter() {
        return cryptoFilter;
    }

    public String getDescription() {
        return description;
    }

    public float getVersion() {
        return version;
    }
}
