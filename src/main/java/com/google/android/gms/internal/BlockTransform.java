/*
 * Declares one method that transforms an input byte array into an output array.
 */
package com.google.android.gms.internal;

/**
 * One round over a shared BitsliceState, as BitsliceTransform implements it.
 */
interface BlockTransform {
    void transform(byte[] in, byte[] out);
}
