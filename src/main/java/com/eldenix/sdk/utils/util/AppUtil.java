/*
 * Finds a process name in two ways: by matching this process id in ActivityManager's running list,
 * or by reading the kernel's cmdline file for a given pid. Both methods return null when the name
 * can't be found.
 */
package com.eldenix.sdk.utils.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Process name lookups for systems without Application.getProcessName (below API 28).
 */
public class AppUtil {

    /**
     * The name ActivityManager lists for this process, or null when it is not listed.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        // The list can be null, and that case is treated like a missing entry.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        // Matching on pid picks out this process among the app's processes, each of which may have
        // its own name.
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * The process name from /proc/&lt;pid&gt;/cmdline (up to the first NUL), or null on failure.
     */
    public static String getProcessName(Context context, int pid) {
        InputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            String cmdline = new String(out.toByteArray(), StandardCharsets.UTF_8);
            // cmdline holds the arguments separated by NUL bytes, so the name is the text before
            // the first NUL, e.g. app:remote followed by a NUL gives app:remote.
            int end = cmdline.indexOf('\0');
            String name = (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
            // An empty file or blank text gives null rather than an empty string.
            return name.isEmpty() ? null : name;
        } catch (Exception e) {
            // Any read failure, such as a pid whose process has already exited, yields null.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
