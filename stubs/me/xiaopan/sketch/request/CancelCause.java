/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.request;

public enum CancelCause {
    /**
     * Sketch has more causes.
     */
    ON_DETACHED_FROM_WINDOW
}
