package com.zaltero.sdk.common.fxcrt;

/** Stand-in for the PDF SDK's matrix: page space to device space, x' = a*x + c*y + e, y' = b*x + d*y + f. */
public class Matrix2D {
    public final float a, b, c, d, e, f;

    public Matrix2D(float a, float b, float c, float d, float e, float f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }
}
