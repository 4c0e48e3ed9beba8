package com.dravelor.recorder.shapes;

import com.airbnb.lottie.model.KeyPathElement;

/**
 * A content that a Lottie key path can reach by its name, so that a value callback can be set on
 * its animated properties.
 */
public interface ContentsListener extends KeyPathElement, Content {
}
