/*
 * Tracks a released flag, and checkNotReleased throws IllegalStateException once the flag is set.
 * The private constructor leaves create() as the only way to get an instance, and create() always
 * returns an Impl.
 */
package com.dravelor.recorder.lifecycle;

public abstract class ReleaseGuard {

    private static class Impl extends ReleaseGuard {
        /**
         * Volatile, so a release set on one thread is seen by checks made on another.
         */
        private volatile boolean released;

        Impl() {
        }

        @Override
        public void checkNotReleased() {
            if (this.released) {
                throw new IllegalStateException("Already released");
            }
        }

        @Override
        public void setReleased(boolean releasedFlag) {
            this.released = releasedFlag;
        }
    }

    private ReleaseGuard() {
    }

    public abstract void checkNotReleased();

    /**
     * Package-private, so only code in this package can mark a guard released or clear the flag.
     */
    abstract void setReleased(boolean released);

    public static ReleaseGuard create() {
        return new Impl();
    }
}
