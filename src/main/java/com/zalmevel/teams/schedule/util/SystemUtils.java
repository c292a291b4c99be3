/*
 * Static lookups on Android system services: the current process name, the start of today, a
 * device identifier and whether a network is connected. Each takes its service from the given
 * Context. When the service or its answer is missing, the lookup falls back to null, an empty
 * string or false.
 */
package com.zalmevel.teams.schedule.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Process, device and network facts.
 */
public class SystemUtils {

    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null manager or a null process list skips the pid search and goes straight to the
        // fallback.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // On API 28 and later, Application.getProcessName answers directly. Older releases return
        // null when no entry matched this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    /**
     * Today at 00:00:00.000 in the default time zone.
     */
    public static Calendar getDateCalendar_Today() {
        // Calendar.getInstance uses the device's default zone, so the result follows it. For
        // example, 15:42:10.500 becomes 00:00:00.000 of the same date.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /**
     * The device id, or the Android id where the phone refuses it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        // getDeviceId can throw SecurityException without the phone-state permission. The catch
        // lets the ANDROID_ID fallback run instead of failing.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                imei = manager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or an empty device id both fall back to ANDROID_ID.
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Callers always get a non-null string, which is empty when neither source gave a value.
        return imei == null ? "" : imei;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network. isConnected then rules
        // out a network that is still connecting.
        return info != null && info.isConnected();
    }
}
