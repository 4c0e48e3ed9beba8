/*
 * The common interface of shape-layer contents: each one has a name and is told its neighbours in
 * its group.
 */
package com.dravelor.recorder.shapes;

import java.util.List;

/**
 * One piece of a shape layer's contents (a path, a fill, a trim...), named in the animation file.
 */
public interface Content {
    /**
     * The name the content has in the animation file.
     */
    String getName();

    /**
     * Tells the content which contents come before and after it in its group, so that it can
     * pick up the ones that act on it (a trim path, say).
     */
    void setContents(List<Content> contentsBefore, List<Content> contentsAfter);
}
