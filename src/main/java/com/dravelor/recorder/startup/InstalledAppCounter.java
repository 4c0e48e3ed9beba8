/*
 * Counts the installed applications that lack the system flag and reports that count, with a
 * coarse size bucket, as one StatisticsUtils event. It extends DelayedAction, and the constructor
 * passes the delay in seconds to the superclass. SdkManager.reportUserType creates it with a delay
 * of 2 and calls start.
 */
package com.dravelor.recorder.startup;

import android.content.pm.ApplicationInfo;

import com.dravelor.recorder.tracker.DelayedAction;
import com.umeng.statistics.StatisticsUtils;

import java.util.List;

/**
 * Application counter.
 */
class InstalledAppCounter extends DelayedAction {
	final SdkManager outer;

	InstalledAppCounter(SdkManager outer, int delayStartSeconds) {
		super(delayStartSeconds);
		this.outer = outer;
	}

	@Override
	public void run() {
		int count = 0;
		// Flags 0 asks for every installed package without extra metadata, so each ApplicationInfo
		// carries only its basic fields, flags among them.
		List<ApplicationInfo> apps = outer.app.getPackageManager().getInstalledApplications(0);
		for (ApplicationInfo info : apps) {
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				count++;
			}
		}

		String area;
		// The first matching bound wins: 37 apps fail count < 20 and pass count < 50, so the
		// bucket is "20~50".
		if (count < 5) {
			area = " 0~5";
		} else if (count < 10) {
			area = "0~10";
		} else if (count < 20) {
			area = "10~20";
		} else if (count < 50) {
			area = "20~50";
		} else if (count < 100) {
			area = "50~100";
		} else if (count < 250) {
			area = "100~250";
		} else {
			area = "250~Max";
		}

		StatisticsUtils.statisics("fun", "application_size", new String[] { "app_size", String.valueOf(count), "area", area });
	}
}
