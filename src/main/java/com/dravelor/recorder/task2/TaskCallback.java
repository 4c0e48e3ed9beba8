/*
 * Abstract listener for a Task's lifecycle. Subclasses must handle cancel, completion, failure and
 * the start, update and end of each step. Begin, prepare, progress notices and coded failures do
 * nothing unless overridden.
 */
package com.dravelor.recorder.task2;

import com.dravelor.recorder.async.TaskExecutor.Task;

public abstract class TaskCallback {
    protected abstract void onCancel(Task task);

    protected abstract void onComplete(Task task);

    protected abstract void onFailed(Task task, Throwable throwable);

    /**
     * Returns false unless a subclass overrides it.
     */
    protected boolean isActive() {
        return false;
    }

    protected void onBegin(Task task) {
    }

    /**
     * Unlike the other hooks, this one may throw any Throwable.
     */
    protected void onPrepare(Task task) throws Throwable {
    }

    protected void onNotify(Task task, String message, boolean deterministic, int current, int total) {
    }

    protected void onFailedWithCode(Task task, Throwable throwable, int code, int progress) {
    }

    protected abstract void onStepEnd(Task task, int current, int total);

    protected abstract void onStepStart(Task task, int current, int total);

    protected abstract void onStepUpdate(Task task, int current, int total);
}
