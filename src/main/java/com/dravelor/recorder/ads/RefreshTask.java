/*
 * Runnable that lets the thread pool call refreshIfStale, which decides on its own whether to
 * fetch or load anything.
 */
package com.dravelor.recorder.ads;

class RefreshTask implements Runnable {
   final AdPriorityManager loader;

   RefreshTask(AdPriorityManager loader) {
      this.loader = loader;
   }

   public void run() {
      this.loader.refreshIfStale();
   }
}
