/*
 * Wires analytics, attribution strategy, ad priority, scheduled jobs and crash filtering through
 * one process-wide singleton. setup must run before getInstance, which throws otherwise. setup
 * creates the instance, whose constructor already adds to the stored run time. It then applies the
 * config to the remote services. In the main process it derives the install time and user type
 * before queueing StartupTask. Install times and run-time counters persist in SettingsStore.
 * TestConfig loads an optional key=value file from external storage into static fields that the
 * debug checks read.
 */
package com.dravelor.recorder.startup;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.veltelin.sdk.InstallTracker;
import com.ox.component.service.ScheduleJobService;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.ads.AdPriorityManager;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.attribution.BuyUserManager;
import com.dravelor.recorder.attribution.StrategyManager;
import com.dravelor.recorder.util.SystemUtils;
import com.dravelor.recorder.logging.LogHelper;
import com.dravelor.recorder.prefs.SettingsStore;
import com.umeng.statistics.StatisticsUtils;
import com.umeng.umengsdk.extrastatistics.AppRuntimeStatistics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计管理器
 */
public final class SdkManager implements CrashReporter.CrashListener {
	private static String TAG = SdkManager.class.getName();
	
	// 首次安装
	public static String FIRST_INSTALL_KEY = "APP_FIRST_INSTALL";

	@Deprecated
	private static long legacyStamp = -1;

	/**
	 * 实例
	 */
	static SdkManager instance;

	/**
	 * 应用关联
	 */
	Application app;

	/**
	 * 工程流程的配置
	 */
	AppConfig config;

	/**
	 * 当前版本的安装时间(ms)
	 */
	private long installTimeMs;

	/**
	 * 本地保存的应用安装时间
	 */
	private long installTime;

	/**
	 * 用户类型 0:新用户 1:升级用户 2:老用户
	 */
	private int userType;
	
	/**
	 * 崩溃的监听
	 */
	private CrashReporter.CrashListener crashListener;

	/**
	 * Because updateRunTime runs here, the run-time counter advances as soon as the singleton is
	 * created.
	 */
	private SdkManager(Application app) {
		this.app = app;
		// 第一次打开应用默认更新
		updateRunTime();
	}

	/**
	 * 获取统计管理器
	 */
	public static SdkManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("Must first call setup");
		}
		return instance;
	}

	/**
	 * 初始化统计SDK
	 * 
	 * @param listener
	 *            配置下载监听
	 */
	public static void setup(final Application app, AppConfig config, final BuyUserManager.BuyUserListener listener) {
		// In a non-main process this throws only in debug mode and only on the first call.
		// Otherwise setup goes on, but the main-process block below is skipped.
		if (!SystemUtils.isMainProcess(app)) {
			if (TestConfig.isDebugMode()) {
				if (instance == null) {
					throw new RuntimeException("Can't setup in sub process");
				}
			}
		}
		/* 实例化 */
		if (instance == null) {
			// Later calls reuse the instance but still replace config and register one more
			// receiver each time.
			instance = new SdkManager(app);
		}
		IntentFilter intent = new IntentFilter();
		intent.addAction(AppContext.getPackageName() + ".schedulejbo.action");
		AppContext.getAppContext().registerReceiver(new ScheduleJobService.SchelduleJobReceiver(), intent);
		instance.config = config;

		/* 读取配置 */
		String appKey = config.getAppKey();
		
		// The model name is used as the strategy URL; when it is empty, debug mode throws and
		// release mode skips InstallTracker setup.
		String strategyUrl = config.getModelName();
		if (TextUtils.isEmpty(strategyUrl)) {
			if (TestConfig.isDebugMode()) {
				throw new RuntimeException("strategy url is null");
			}
		} else {
			InstallTracker.getInstance(app).init(strategyUrl);
		}

		// 初始化投放策略
		int versionCode = config.getVersionCode();
		StrategyManager.getInstance().init(appKey, versionCode,
				new int[] { config.getBuildNumber(), 34 });

		// 初始化广告在线优先级
		String priorityUrl = config.getManufacturer();
		if (TextUtils.isEmpty(priorityUrl)) {
			if (TestConfig.isDebugMode()) {
				throw new RuntimeException("priority url is null");
			}
		} else {
			AdPriorityManager.getInstance().init(priorityUrl);
		}

		/**
		 * 启动初始化
		 */
		if (SystemUtils.isMainProcess(instance.app)) {
			ScheduleJobService.start(instance.app);

			// This must run before the next line, because getInstallTime returns the installTime
			// set here and would still be 0 without it.
			instance.initInstallInfo();
			ScheduleJobService.schedule(new AppRuntimeStatistics(getInstance().getInstallTime()));
			ThreadPool.execute(new StartupTask(listener));
		}
		/* Add CrashListener */
		CrashReporter.install(instance);
	}

	/**
	 * 处理准备后的事件
	 */
	public void onReady() {
		// do nothing
	}

	/**
	 * 设置Crash的监听
	 */
	public void setCrashListener(CrashReporter.CrashListener listener) {
		// onCrash consults this listener before its own filters, and a true result from it ends
		// the check.
		crashListener = listener;
	}

	/**
	 * Reads userType, which initInstallInfo sets. Before that, the field holds its default of 0,
	 * which would report a new user.
	 */
	final void reportUserType() {
		StatisticsUtils.statisics("ad", "init", new String[0]);
		new InstalledAppCounter(this, 2).start();

		if (userType == 0) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			// The zone is UTC+8, so an install late in the UTC evening is reported as the next
			// calendar day.
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai")); // 东8区
			StatisticsUtils.statisics("fun", "new_user", new String[]{"install_time",simpleDateFormat.format(new Date(installTime))});
		} else if (userType == 1) {
			StatisticsUtils.statisics("fun", "update_user", new String[0]);
		} else {
			StatisticsUtils.statisics("fun", "old_user", new String[0]);
		}
	}

	/**
	 * 获取客户配置
	 */
	public AppConfig getConfig() {
		return config;
	}
	
	/**
	 * Returns -1 when SystemUtils throws a RuntimeException.
	 */
	public int getAppVersion() {
		int version = -1;
		try {
			version = SystemUtils.getVersionCode(AppContext.getAppContext());
		} catch (RuntimeException re) {
		}

		return version;
	}

	/**
	 * Example with version 12: if "APP_FIRST_INSTALL_12" is missing, the user becomes type 1 and
	 * the current time is stored there. If "APP_FIRST_INSTALL" is also missing, keys _0 through
	 * _11 are scanned, and the lowest stored one becomes the first install time. If none exists,
	 * the user is new (type 0). Writes happen only in the main process.
	 */
	final void initInstallInfo() {
		// 默认老用户
		userType = 2;

		SettingsStore prefsStore = SettingsStore.getInstance();
		String installTimeKey = FIRST_INSTALL_KEY + "_" + getAppVersion();
		installTimeMs = prefsStore.getLong(installTimeKey, 0L);
		if (installTimeMs == 0) {
			// 新版本新安装用户
			userType = 1;

			installTimeMs = System.currentTimeMillis();

			if (SystemUtils.isMainProcess(app)) {
				SettingsStore.getInstance().put(installTimeKey, installTimeMs);
			}
		}

		// 保存老的安装时间
		installTime = prefsStore.getLong(FIRST_INSTALL_KEY, 0L);
		if (installTime == 0) {
			// The bound is re-read on each pass; with a version of -1 the loop never runs.
			for (int i = 0; i < getAppVersion(); i++) {
				String versionInstallTimeKey = FIRST_INSTALL_KEY + "_" + i;
				long insTime = SettingsStore.getInstance().getLong(versionInstallTimeKey, 0L);
				if (insTime != 0) {
					// 有旧版本，则认为是旧用户
					installTime = insTime;

					if (SystemUtils.isMainProcess(app)) {
						SettingsStore.getInstance().put(FIRST_INSTALL_KEY, installTime);
					}

					break;
				}
			}
		}

		if (installTime == 0) {
			// 新用户
			userType = 0;

			// 没有曾经安装过
			installTime = System.currentTimeMillis();

			if (SystemUtils.isMainProcess(app)) {
				SettingsStore.getInstance().put(FIRST_INSTALL_KEY, installTime);
			}

			long systemRunTime = SystemClock.elapsedRealtime();
			// Gives updateRunTime a fresh baseline, so the next call counts only the time since
			// this point.
			SettingsStore.getInstance().put("C_l_r_b_t", systemRunTime);
		}

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

		StatisticsUtils.updateUserProperty("install_time", sDateFormat.format(new Date(installTime)));
	}

	/**
	 * 获取第一次安装的时间戳
	 */
	public long getInstallTime() {
		return installTime;
	}
	
	/**
	 * 更新累计运行时间
	 */
	public void updateRunTime() {
		// "C_S_R_T" is the accumulated run time in ms, and "C_l_r_b_t" is the elapsedRealtime at
		// the previous call. Example: total 5000, last 2000, now 9000 gives an offset of 7000 and
		// a new total of 12000.
		long totalRunTime = SettingsStore.getInstance().getLong("C_S_R_T", 0L);
		long lastTimeStamp = SettingsStore.getInstance().getLong("C_l_r_b_t", 0L);
		long realRunTime = SystemClock.elapsedRealtime();

		long runOffSet = realRunTime - lastTimeStamp;

		// elapsedRealtime restarts at boot, so a reading below the stored baseline adds nothing.
		// The baseline is still reset below. A baseline of 0 adds the whole time since boot.
		if (runOffSet < 0) {
			runOffSet = 0;
		}

		totalRunTime = totalRunTime + runOffSet;

		SettingsStore.getInstance().put("C_S_R_T", totalRunTime);

		SettingsStore.getInstance().put("C_l_r_b_t", realRunTime);
		
		if(com.dravelor.recorder.display.AppConfig.isDebug() || TestConfig.isDebugMode()) {
			LogHelper.debug(TAG, "save system run time: " + totalRunTime);
		}
	}

	/**
	 * 判断启动时长
	 */
	public boolean isRunTimeAbove(long longTime) {
		// Refreshes the total first; the comparison is strictly greater, in milliseconds of
		// accumulated run time.
		updateRunTime();
		long totalRunTime = SettingsStore.getInstance().getLong("C_S_R_T", 0L);
		
		if (totalRunTime > longTime) {
			return true;
		}

		return false;
	}

	/*----以下是远程配置的内容----*/
	/**
	 * 是否开启使用远程配置，判断buy user渠道
	 */
	public boolean isRemoteEnabled() {
		BuyUserManager buyUserManager = BuyUserManager.getInstance();
		return buyUserManager.isPaidSource();
	}
	
	/**
	 * 获取远程配置的数据
	 */
	public String getRemoteConfig() {
		return BuyUserManager.getInstance().getSource();
	}

	/*----实现Crash的监听----*/
	@Override
	public boolean onCrash(Thread t, Throwable e) {
		if (crashListener != null) {
			boolean handled = crashListener.onCrash(t, e);
			if (handled) {
				return true;
			}
		}

		// IllegalStateException and RejectedExecutionException are RuntimeException subclasses, so
		// they pass the message checks here before their own checks below.
		if (e instanceof RuntimeException) {
			final String trimmed = CrashReporter.getTrimmedMessage(e);
			// Matches only when the trimmed message names one of these activity errors and also
			// contains the com.google.android.gms package.
			if ((trimmed.contains("Unable to start activity ComponentInfo") ||
					trimmed.contains("Only fullscreen activities can request orientation"))
					&& trimmed.contains("com.google.android.gms")) {
				return true;
			}

			if (trimmed.contains("android.app.Activity android.app.ActivityThread$ActivityClientRecord.activity")) {
				return true;
			}
		}

		if (e instanceof IllegalStateException) {
			// Index 0 selects the top stack frame; the later checks match against that frame's
			// text.
			final String line = CrashReporter.getStackTraceLine(e, 0);
			final String trimmed = CrashReporter.getTrimmedMessage(e);
			if ((trimmed.contains("Results have already been set") &&
					line.contains("com.google.android.gms"))
					||
					line.contains("com.google.android.gms.common.internal.zzbs.zza")
					||
					line.contains("com.google.android.gms.common.internal.zzbo.zza")) {
				return true;
			}

			if (line.contains("com.google.android.gms.common.internal.hi.J") || line.contains("com.google.android.gms.common.internal.li.J")) {
				return true;
			}
		}

		if (e instanceof RejectedExecutionException) {
			final String line = CrashReporter.getStackTraceLine(e, 0);
			if (line.contains("com.facebook.ads")) {
				return true;
			}
		}

		// Any crash not matched above is left unhandled.
		return false;
	}

	/** TestConfig under the names some callers reach it by; its members are static. */
	public static final TestConfig INSTANCE = new TestConfig(), testConfig = INSTANCE;

	/**
	 * Test shit.
	 */
	public static class TestConfig {
		/**
		 * Set only when a test config file is found, and true only if the default test file also
		 * exists.
		 */
		private static boolean testUser;
		/**
		 * isDebugMode reads index 0. While the array is null, isDebugMode returns false and queues
		 * a LooperInitTask on every call.
		 */
		static boolean[] debugFlags;
		/**
		 * Null until a test file loads, and replaced on each load. getTestProp returns null while
		 * it is unset.
		 */
		private static Map<String, String> testProps;
		/**
		 * test
		 */
		private static String testStrategy = null;
		private static String testChannel = null;

		/*
		 * 检查sd卡上测试配置文件
		 */
		public static File getExternalTestFile() {
			File file = null;
			try {
				// The file name is built at run time from these code points;
				// getExternalAppTestFile builds the same name.
				int[] a = new int[] { 0x73, 0x75, 0x70, 0x65, 0x72, 0x54, 0x65, 0x73, 0x74, 0x55, 0x73, 0x65, 0x72 };
				String name = "";
				for (int j : a) {
					name += (char) j;
				}

				file = new File(
						Environment.getExternalStorageDirectory(), name);
			} catch (Throwable e) {
				// ignored
			}

			// Returns null unless a regular file exists; exceptions while building the path are
			// swallowed.
			return (file != null && file.exists() && file.isFile()) ? file : null;
		}

		/*
		 * 检查应用目录下的测试配置文件
		 */
		public static File getExternalAppTestFile() {
			File file = null;
			try {
				int[] a = new int[] { 0x73, 0x75, 0x70, 0x65, 0x72, 0x54, 0x65, 0x73, 0x74, 0x55, 0x73, 0x65, 0x72 };
				String name = "";
				for (int j : a) {
					name += (char) j;
				}

				// This path points to the app's own directory under external storage, joined as a
				// string.
				file =
						new File(Environment.getExternalStorageDirectory() + "/"
								+ "Android/data/"
								+ AppContext.getPackageName(), name);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return (file != null && file.exists() && file.isFile()) ? file : null;
		}

		/**
		 * Apk package test
		 */
		public static File getDefaultTestFile() {
			File file = null;
			try {
				file = new File(
						Environment.getExternalStorageDirectory(), "superAdTestUser");
			} catch (Throwable e) {
				// ignored
			}

			return (file != null && file.exists() && file.isFile()) ? file : null;
		}

		/**
		 * Returns false outright when the instance and its config exist and config.isEnabled() is
		 * false; otherwise the result comes from debugFlags.
		 */
		public static boolean isDebugMode() {
			if (instance == null || instance.config == null
					|| instance.config.isEnabled()) {
				if (debugFlags != null) {
					return debugFlags[0];
				} else {
					ThreadPool.execute(new LooperInitTask());

					return false;
				}
			}

			return false;
		}

		/**
		 * load test file
		 */
		static boolean loadTestConfig(Context context) {
			File file = null;
			// Without write-storage permission, only the app-specific directory is checked; with
			// it, the external storage root is checked.
			if (android.support.v4.content.ContextCompat.checkSelfPermission(
					AppContext.getAppContext(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				file = getExternalAppTestFile();
			} else {
				file = getExternalTestFile();
			}

			/* 找到配置文件 */
			if (file != null) {
				testUser = (getDefaultTestFile() != null);
				testProps = new HashMap<String, String>();

				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(file));

					String line;
					while ((line = reader.readLine()) != null) {
						String trimmed = line.trim();
						if (trimmed.startsWith("#") || TextUtils.isEmpty(trimmed)) {
							continue;
						}

						// The regex also strips spaces around '='. A line "a=b=c" splits into
						// three parts and is skipped.
						String[] content = TextUtils.split(trimmed, "\\s*=\\s*");
						if (content == null || content.length != 2) {
							continue;
						}

						// The pair is stored before the key checks, so a strategy value that fails
						// JSON parsing still ends up in testProps.
						testProps.put(content[0].trim(), content[1].trim());

						if (TextUtils.equals("media_source", content[0])) {
							String message;
							// An empty value, or "google" or "google-play" in any case, sets the
							// channel to "google"; any other value becomes the channel as written.
							if (!TextUtils.isEmpty(content[1])
									&& !"google".equalsIgnoreCase(content[1])
									&& !"google-play".equalsIgnoreCase(content[1])) {
								message = "test:user(" + content[1] + ")";
								// test channel
								testChannel = content[1];
							} else {
								message = "test:user, default channel:google";
								testChannel = "google";
							}

							Toast toast3 = Toast.makeText(context, message
									, Toast.LENGTH_SHORT);
							toast3.show();
							VdsAgent.showToast(toast3);
						} else if (TextUtils.equals("strategy", content[0]) && !TextUtils.isEmpty(content[1])) {
							try {
								// The value is parsed only to check that it is valid JSON. On
								// failure a toast appears and testStrategy keeps its previous
								// value.
								new JSONObject(content[1]);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast toast4 = Toast.makeText(context, "strategy test error：" + e.toString(), Toast.LENGTH_LONG);
								toast4.show();
								VdsAgent.showToast(toast4);
								continue;
							}

							testStrategy = content[1];
						}
					}

					// Returns true once the whole file has been read, whatever the individual
					// lines held.
					return true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast toast2 = Toast.makeText(context, "test error：" + e.toString(), Toast.LENGTH_LONG);
					toast2.show();
					VdsAgent.showToast(toast2);
				} catch (IOException e) {
					e.printStackTrace();
					Toast toast1 = Toast.makeText(context, "test error：" + e.toString(), Toast.LENGTH_LONG);
					toast1.show();
					VdsAgent.showToast(toast1);
				} catch (Throwable t) {
					t.printStackTrace();
					Toast toast0 = Toast.makeText(context, "test error：" + t.toString(), Toast.LENGTH_LONG);
					toast0.show();
					VdsAgent.showToast(toast0);
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException exception) {
							exception.printStackTrace();
						}

						reader = null;
					}
				}
			}

			// Reached when no file was found or reading it threw.
			return false;
		}

		public static boolean isTestUser() {
			return testUser;
		}

		public static String getTestProp(String name) {
			return testProps != null ? testProps.get(name) : null;
		}

		public static boolean getTestBoolean(String name, boolean def) {
			String value = getTestProp(name);
			// Only the exact lowercase strings count; "TRUE" or a missing key returns def.
			if (TextUtils.equals(value, "false")) {
				return false;
			} else if (TextUtils.equals(value, "true")) {
				return true;
			}

			return def;
		}

		public static String getTestChannel() {
			return testChannel;
		}

		public static void showTestMessage(Context context, String message) {
			ThreadPool.post(new ReferrerBroadcastTask(message, context));
		}
	}
}
