/*
 * Stand-in for the maker's com.ox.component ScheduleJobService (not served by any registry).
 * Keeps the jobs callers schedule and runs each one on a background thread whenever its canRun()
 * says so. Checks happen when a job is added, when the service starts, and on every broadcast of
 * "<package>.schedulejbo.action", which an inexact repeating alarm sends every 15 minutes to the
 * SchelduleJobReceiver the app registers.
 */
package com.ox.component.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.ox.component.utils.thread.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class ScheduleJobService extends Service {

    private static final String TAG = "ScheduleJobService";
    private static final String ACTION_SUFFIX = ".schedulejbo.action";
    private static final long CHECK_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    /** A repeating job: run by doJob() whenever canRun() is true at a check. */
    public interface Job {
        long getIntervalTime();

        void doJob();

        boolean canRun();
    }

    private static final List<Job> JOBS = new ArrayList<>();
    private static final Object RUN_LOCK = new Object();

    /** Starts the service and the alarm that triggers the periodic checks. */
    public static void start(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            app.startService(new Intent(app, ScheduleJobService.class));
        } catch (Exception e) {
            // Background start limits (API 26+): the alarm below still drives the checks.
            Log.w(TAG, "start service failed", e);
        }
        scheduleAlarm(app);
    }

    public static void schedule(Job job) {
        addJob(job);
    }

    public static void addJob(Job job) {
        if (job == null) {
            return;
        }
        synchronized (JOBS) {
            if (!JOBS.contains(job)) {
                JOBS.add(job);
            }
        }
        checkJobs();
    }

    /** Runs, on a background thread, every job whose canRun() is true. */
    static void checkJobs() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                runDueJobs();
            }
        });
    }

    private static void runDueJobs() {
        List<Job> jobs;
        synchronized (JOBS) {
            jobs = new ArrayList<>(JOBS);
        }
        synchronized (RUN_LOCK) {
            for (Job job : jobs) {
                try {
                    if (job.canRun()) {
                        job.doJob();
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "job failed: " + job.getClass().getName(), t);
                }
            }
        }
    }

    private static void scheduleAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent intent = new Intent(context.getPackageName() + ACTION_SUFFIX);
        intent.setPackage(context.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, flags);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + CHECK_INTERVAL,
                CHECK_INTERVAL, pi);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkJobs();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Registered by the app for "<package>.schedulejbo.action"; each broadcast triggers a check. */
    public static class SchelduleJobReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().endsWith(ACTION_SUFFIX)) {
                checkJobs();
            }
        }
    }
}
