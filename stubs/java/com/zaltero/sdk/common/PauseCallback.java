package com.zaltero.sdk.common;

/** Stand-in for the PDF SDK's pause callback; the stand-in's tasks never pause. */
public interface PauseCallback {
}
