package com.bradelin.hdwificambrazil.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class OsUtils {

    /**
     * Name of the process with the given pid, or null when the system does not list it.
     */
    public static String getProcessName(Context context, int pid) {
        // This is a linear scan, and the first running process with a matching pid gives the name.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null when nothing is running for the caller; that case
        // also ends in null.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
