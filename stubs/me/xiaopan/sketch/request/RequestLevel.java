/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.request;

/** How far a request may go for its image: memory cache only or local storage. */
public enum RequestLevel {
    /**
     * Sketch also has NET.
     */
    LOCAL,
    MEMORY
}
