/*
 * Runs submitted tasks one at a time, in submission order, on a shared thread pool. execute wraps
 * each command so that, when it returns or throws, scheduleNext hands the next queued wrapper to
 * the pool; activeTask marks the one wrapper currently with the pool. The pool is static, with all
 * threads, core ones included, ending after 30 idle seconds.
 */
package com.dravelor.recorder.utils;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialExecutor implements Executor
{
    private final static int cpuCount = Runtime.getRuntime().availableProcessors();   //获取cpu的核数
    /**
     * E.g. 8 CPUs gives min(7, 4) = 4 core threads and 17 at most; 2 CPUs gives max(2, 1) = 2 core
     * threads.
     */
    private final static int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));  //核心线程数
    private final static int maxPoolSize = cpuCount * 2 + 1; //最大线程数

    /**
     * Holds at most 128 waiting tasks; the pool grows past its core size only once this queue is
     * full.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(128);  //要执行的任务队列
    private static final ThreadFactory threadFactory = new ThreadFactory() //线程工厂，用于设置线程的名称
    {
        private final AtomicInteger count = new AtomicInteger(1);

        public Thread newThread(Runnable r)
        {
            return new Thread(r, "AsyncTask #" + count.getAndIncrement());
        }
    };

    private SerialExecutor()
    {
    }

    private static class SingletonHolder
    {
        private static SerialExecutor INSTANCE = new SerialExecutor();
    }

    public static SerialExecutor getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    final ArrayDeque<Runnable> pendingTasks = new ArrayDeque<>(); //执行的任务队列；
    Runnable activeTask; //当前正在执行的任务

    public static final Executor threadPoolExecutor;  //线程池执行者

    static
    {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30, TimeUnit.SECONDS, taskQueue, threadFactory);
        executor.allowCoreThreadTimeOut(true);
        threadPoolExecutor = executor;
    }

    public synchronized void execute(final Runnable command)
    {
        pendingTasks.offer(new Runnable()
        {
            public void run()
            {
                try
                {
                    command.run();
                }
                finally
                {
                    scheduleNext();
                }
            }
        });
        // Starts the chain only when no task is active; otherwise the running wrapper's finally
        // picks this one up.
        if ( activeTask == null )
        {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext()
    {
        if ( ( activeTask = pendingTasks.poll() ) != null )
        {
            threadPoolExecutor.execute(activeTask);
        }
    }

    /**
     * Drops tasks not yet handed on; one already given to the pool still runs.
     */
    public void cancelAll()
    {
        if ( !pendingTasks.isEmpty() )
        {
            pendingTasks.clear();
        }
    }
}
