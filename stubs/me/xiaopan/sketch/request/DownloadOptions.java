/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.request;

/** Options of a request; the base of LoadOptions and DisplayOptions. */
public class DownloadOptions {
    private RequestLevel requestLevel;

    public RequestLevel getRequestLevel() {
        return requestLevel;
    }

    public DownloadOptions setRequestLevel(RequestLevel requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
