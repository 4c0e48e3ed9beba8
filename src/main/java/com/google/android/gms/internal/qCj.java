/*
 * Declares gI, a single method taking an input and an output byte array.
 */
package com.google.android.gms.internal;

/**
 * One round over a shared zzbx state, as Dem, RSC, Rpr, bdZ, eQk, eRa and vAh implement it.
 */
interface qCj {
    void gI(byte[] in, byte[] out);
}
