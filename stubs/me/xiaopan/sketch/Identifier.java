/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch;

/** Something with a key that names it in logs and caches. */
public interface Identifier {
    String getKey();
}
