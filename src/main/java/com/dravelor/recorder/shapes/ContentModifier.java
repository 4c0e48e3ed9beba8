/*
 * Package-private hook handed a ListIterator of contents, through which it may edit the list in
 * place.
 */
package com.dravelor.recorder.shapes;

import java.util.ListIterator;

interface ContentModifier {
    void modify(ListIterator<Content> contents);
}
