/*
 * Declares one method with no arguments and no result, for callers that only need to be told that
 * something happened.
 */
package com.dravelor.recorder.utils;

public interface Callback {

  void call();
}
