// Stand-in for OkGo's Progress (com.lzy.net:okgo, not served by any registry the build uses): the
// state of a transfer.
package com.lzy.okgo.model;

public class Progress {

    /** Total bytes, -1 when unknown. */
    public long totalSize = -1;
    public long currentSize;

    public Progress copy() {
        Progress p = new Progress();
        p.totalSize = totalSize;
        p.currentSize = currentSize;
        return p;
    }
}
