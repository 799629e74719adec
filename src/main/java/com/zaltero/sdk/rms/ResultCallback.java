package com.zaltero.sdk.rms;

/** The end of an asynchronous rights operation; complete is false when it failed. */
interface ResultCallback<T, U, V> {
    /**
     * Here the values a caller does not use, and all values on failure, are null.
     */
    void onResult(boolean complete, T t, U u, V v);
}
