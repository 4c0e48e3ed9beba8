/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.request;

/** Options of a request that shows its image in a view. */
public class DisplayOptions extends LoadOptions {
}
