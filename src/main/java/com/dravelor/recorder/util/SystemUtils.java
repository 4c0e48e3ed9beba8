/*
 * Static helpers that query device and process state through Android system services, most of them
 * turning failures into a default value. getVersionCode relies on isMainProcess, which compares
 * the name from getProcessName with the package name. getProcessName asks ActivityManager first
 * and falls back to running ps. md5 hex-encodes the digest of a string.
 */
package com.dravelor.recorder.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class SystemUtils {
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        // Returns false for a null context, a missing ConnectivityManager, no active network, or
        // any exception.
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo == null || !networkInfo.isConnected()) {
                        connected = false;
                    } else {
                        connected = true;
                    }
                    return connected;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static String getPackageName(Context context) {
        return context.getApplicationInfo().packageName;
    }

    public static int getVersionCode(Context context) {
        try {
            int i;
            // Locks on the context instance, so concurrent calls with the same context run one at
            // a time.
            synchronized (context) {
                // Outside the main process, or if the package lookup throws, the version code is
                // reported as 0.
                if (isMainProcess(context)) {
                    i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } else {
                    i = 0;
                }
            }
            return i;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getCountryCode(Context context) {
        String countryCode = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager != null) {
                // The SIM country can be empty, for example without a SIM. The result is
                // upper-cased, e.g. "us" becomes "US".
                countryCode = telephonyManager.getSimCountryIso().toUpperCase();
            }
        } catch (Throwable t) {
        }
        // Falls back to the default locale's country, which may itself be empty.
        if (TextUtils.isEmpty(countryCode)) {
            return Locale.getDefault().getCountry().toString().toUpperCase();
        }
        return countryCode;
    }

    public static String getAndroidId(Context context) {
        String str = "";
        try {
            // Whatever Settings returns, including null, is passed through. The empty string is
            // returned only when the lookup throws.
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            return str;
        }
    }

    public static String md5(String string) {
        String result = string;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII input depends
            // on that charset.
            md.update(string.getBytes());
            StringBuffer buf = new StringBuffer();
            byte[] bits = md.digest();
            for (int i = 0; i < bits.length; i++) {
                int a = bits[i];
                // Turns the signed byte into 0..255, e.g. -1 becomes 255 and prints "ff".
                if (a < 0) {
                    a += 256;
                }
                // Pads each byte to two digits, e.g. 10 becomes "0a", so a digest is always 32 hex
                // characters.
                if (a < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(a));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 support the input string is returned unchanged instead of a digest.
            return result;
        }
    }

    public static boolean isMainProcess(Context context) {
        try {
            String processName = getProcessName(context);
            // A null name, or any exception, counts as not being the main process.
            return processName != null ? processName.equals(context.getPackageName()) : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo process : list) {
                // The first entry whose pid matches the current process wins.
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        // Fall back to reading the process name from the "ps" output.
        Process psProcess = null;
        BufferedReader in = null;
        try {
            // Runs "ps <pid>", whose output should be a header line followed by one line for this
            // process.
            psProcess = Runtime.getRuntime().exec("ps " + pid);
            in = new BufferedReader(new InputStreamReader(psProcess.getInputStream()));
            // The first line is the header and is only logged.
            String headers = in.readLine();
            if (headers != null) {
                Log.i("SystemUtils", "line: " + headers);
                String line = in.readLine();
                // With no second line, processName stays null. Each branch closes the reader and
                // destroys the ps process on its own.
                if (line == null) {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (psProcess != null) {
                        psProcess.destroy();
                    }
                } else {
                    Log.i("SystemUtils", "line: " + line);
                    // The process name is the last whitespace-separated field, e.g. "u0_a5 1234
                    // ... some.pkg:remote" gives "some.pkg:remote".
                    String[] fields = line.split("\\s+", Integer.MAX_VALUE);
                    processName = fields[fields.length - 1];
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (psProcess != null) {
                        psProcess.destroy();
                    }
                }
            } else {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (psProcess != null) {
                    psProcess.destroy();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (psProcess != null) {
                psProcess.destroy();
            }
        }
        // Null when neither ActivityManager nor ps yields a name.
        return processName;
    }
}
