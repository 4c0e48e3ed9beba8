/*
 * Delayed action that fetches a priority config for one key while holding AdPriorityManager's
 * shared lock. A null result reschedules it 30 minutes later until maxRetries is reached; any
 * other outcome is saved locally. If the lock is busy, the run does nothing, exceptions are
 * swallowed, and the lock is released in finally.
 */
package com.dravelor.recorder.ads;

import com.dravelor.recorder.tracker.DelayedAction;

/**
 * Retry task.
 * 重试任务
 */
class RetryTask extends DelayedAction {
    final AdPriorityManager owner;
    final String key;
    final int maxRetries;
    int retryCount = 0;

    RetryTask(AdPriorityManager owner, int delay, String key, int maxRetries) {
        super(delay);
        this.owner = owner;
        this.key = key;
        this.maxRetries = maxRetries;
    }

    @Override
    public void run() {
        // tryLock skips this run rather than waiting when another holder has the lock.
        if (AdPriorityManager.lock.tryLock()) {
            try {
                String result = owner.requestPriorityConfig(key);
                // With maxRetries 3, three null results raise retryCount to 3; a fourth null is
                // then passed to saveLocal.
                if (result == null && retryCount < maxRetries) {
                    this.setDelay(1800000L); // 30*60*1000 milliseconds
                    retryCount++;
                } else {
                    owner.saveLocal(result, true);
                }
            } catch (Exception e) {
                // ignore
            } finally {
                AdPriorityManager.lock.unlock();
            }
        }
    }
}
