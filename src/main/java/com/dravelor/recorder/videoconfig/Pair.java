/*
 * Immutable two-value holder with value equality: pairs are equal when each component is equal or
 * both are null, and the hash combines both component hashes.
 */
package com.dravelor.recorder.videoconfig;

public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(final F first, final S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Pair) {
            final Pair e = (Pair) o;
            return objectsEqual(e.first, first)
                    && objectsEqual(e.second, second);
        }
        return false;
    }

    private static boolean objectsEqual(final Object a, final Object b) {
        // Null-tolerant comparison: two nulls match, while null against non-null does not.
        return (a == b) || (a != null && a.equals(b));
    }

    @Override
    public int hashCode() {
        final int h0 = (first == null) ? 0 : first.hashCode();
        final int h1 = (second == null) ? 0 : second.hashCode();
        // XOR makes the hash symmetric, so Pair(a, b) and Pair(b, a) share a hash even though they
        // are not equal.
        return h0 ^ h1;
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
