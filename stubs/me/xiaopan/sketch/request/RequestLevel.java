/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.request;

/** How far a request may go for its image: memory cache only, local storage, or the network. */
public enum RequestLevel {
    NET,
    LOCAL,
    MEMORY
}
