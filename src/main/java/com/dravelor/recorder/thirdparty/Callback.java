/*
 * Declares one no-argument run action for implementers to supply.
 */
package com.dravelor.recorder.thirdparty;

public interface Callback {
    void run();
}
