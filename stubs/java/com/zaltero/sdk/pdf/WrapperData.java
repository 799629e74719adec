package com.zaltero.sdk.pdf;

/** Stand-in for the PDF SDK's wrapper description of a wrapped document. */
public class WrapperData {
    private final String type;

    public WrapperData(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
