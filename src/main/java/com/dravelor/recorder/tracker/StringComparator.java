/*
 * Orders Strings by String.compareTo, so "B" sorts before "a"; non-String elements throw
 * ClassCastException.
 */
package com.dravelor.recorder.tracker;

import java.util.Comparator;

final class StringComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        return compareStrings((String) a, (String) b);
    }

    public int compareStrings(String a, String b) {
        return a.compareTo(b);
    }
}
