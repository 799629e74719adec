package com.zaltero.sdk.common;

/** Stand-in for the PDF SDK's progressive task: the stand-in's work is done when it is started. */
public class Progressive {
    public static final int e_Error = 0;
    public static final int e_ToBeContinued = 1;
    public static final int e_Finished = 2;

    private final int state;

    public Progressive(int state) {
        this.state = state;
    }

    public int resume() {
        return state;
    }
}
