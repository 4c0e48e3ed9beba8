/*
 * Runs Task objects on a shared pool, optionally after a delay, and makes tasks with the same tag
 * run one at a time. execute starts a task at once unless the queue holds a started task with the
 * same tag; named or tagged tasks stay in the queue until they finish. When a tagged task
 * finishes, onFinished takes the oldest queued task with that tag and executes it, cutting its
 * delay to what remains of its original deadline. All queue access holds the TaskExecutor class
 * lock.
 */
package com.dravelor.recorder.async;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskExecutor {
    /**
     * Two threads per processor; as a ScheduledExecutorService it accepts delayed tasks.
     */
    public static final Executor defaultExecutor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);
    private static Executor executor = defaultExecutor;
    private static final List<Task> queue = new ArrayList<Task>();


    // region 执行队列
    private static Future<?> schedule(Runnable runnable, long delay) {
        Future<?> future = null;
        // A positive delay needs a scheduling executor, else IllegalArgumentException; without a
        // delay, an ExecutorService returns a Future, while a plain Executor leaves the future
        // null.
        if (delay > 0) {
            if (executor instanceof ScheduledExecutorService) {
                future = ((ScheduledExecutorService) executor).schedule(runnable, delay, TimeUnit.MILLISECONDS);
            } else {
                throw new IllegalArgumentException("The executor set does not support scheduling");
            }
        } else {
            if (executor instanceof ExecutorService) {
                future = ((ExecutorService) executor).submit(runnable);
            } else {
                executor.execute(runnable);
            }
        }
        return future;
    }

    public static synchronized void execute(Task task) {
        Future<?> future = null;
        // Tasks sharing a tag run one after another
        if (task.tag == null || !hasRunningTag(task.tag)) {
            task.started = true;
            future = schedule(task, task.delay);
        }
        // Tasks with neither name nor tag are never recorded, and a task that has already begun
        // running is not added.
        if ((task.name != null || task.tag != null) && !task.executed.get()) {
            task.future = future;
            queue.add(task);
        }
    }

    private static boolean hasRunningTag(String tag) {
        for (Task task : queue) {
            if (task.started && tag.equals(task.tag))
                return true;
        }
        return false;
    }

    private static Task takeByTag(String tag) {
        int size = queue.size();
        for (int i = 0; i < size; i++) {
            // The first match is the earliest added, so waiting tasks with one tag run in the
            // order they were executed.
            if (tag.equals(queue.get(i).tag)) {
                return queue.remove(i);
            }
        }
        return null;
    }

    private TaskExecutor() {
    }
    // endregion

    private static final ThreadLocal<String> currentTag = new ThreadLocal<String>();

    public static abstract class Task implements Runnable {
        private AtomicBoolean executed = new AtomicBoolean();
        private String name;
        private String tag;
        private long delay;
        private long deadline;
        private Future<?> future;
        private boolean started;

        public Task(String name, long delay, String tag) {
            // An empty name or tag is stored as null, and the deadline is recorded in wall-clock
            // time so a task that waits can later get only its remaining delay.
            if (!"".equals(name)) this.name = name;

            if (delay > 0) {
                this.delay = delay;
                deadline = System.currentTimeMillis() + delay;
            }

            if (!"".equals(tag)) this.tag = tag;
        }

        @Override
        public void run() {
            // getAndSet ensures doWork runs at most once even if run is called again.
            if (!executed.getAndSet(true)) {
                try {
                    // Makes the task's tag readable through currentTag on the worker thread while
                    // doWork runs.
                    currentTag.set(tag);
                    doWork();
                } finally {
                    onFinished();
                }
            }
        }

        private void onFinished() {
            if (name != null || tag != null) {
                currentTag.set(null);
                synchronized (TaskExecutor.class) {
                    // This task leaves the queue before takeByTag, so it cannot be picked as its
                    // own successor.
                    queue.remove(this);

                    if (tag != null) {
                        Task next = takeByTag(tag);
                        if (next != null) {
                            // Example: a task created with delay 5000 at time T whose predecessor
                            // finishes at T+2000 gets delay 3000; if it finishes at T+6000, the
                            // delay becomes 0 and it runs at once.
                            if (next.delay != 0) {
                                next.delay = Math.max(0, next.deadline - System.currentTimeMillis());
                            }
                            // execute synchronizes on the same class lock already held here, and
                            // Java locks are reentrant, so the call does not block.
                            TaskExecutor.execute(next);
                        }
                    }
                }
            }
        }

        public abstract void doWork();

    }

}
