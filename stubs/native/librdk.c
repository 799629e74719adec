/*
 * Stand-in for librdk, the PDF SDK's native library (proprietary, not served). It is empty: the
 * stand-in's Java classes do the work, and this library only lets System.loadLibrary("rdk") succeed.
 */
