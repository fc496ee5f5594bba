// Stand-in for the game host SDK's device info helper (small replacement): root check by the usual su
// paths, and the process's memory, thread and file-descriptor figures read from /proc/self.
package com.bytedance.ttgame.tob.common.host.framework.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfoUtils {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static ThreadOOMInfo getThreadOOMInfo() {
        ThreadOOMInfo info = new ThreadOOMInfo();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmPeak:")) {
                    info.vmPeak = number(line);
                } else if (line.startsWith("VmSize:")) {
                    info.vmSize = number(line);
                } else if (line.startsWith("Threads:")) {
                    info.threadCount = (int) number(line);
                }
            }
        } catch (IOException ignored) {
        }
        String[] fds = new File("/proc/self/fd").list();
        info.fdCount = fds == null ? 0 : fds.length;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/limits"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Max open files")) {
                    info.maxFdCount = (int) number(line.substring("Max open files".length()));
                }
            }
        } catch (IOException ignored) {
        }
        return info;
    }

    /** The first number in the text (kB for the Vm lines). */
    private static long number(String text) {
        String[] parts = text.trim().split("\\s+");
        for (String part : parts) {
            if (part.matches("\\d+")) {
                return Long.parseLong(part);
            }
        }
        return 0;
    }

    public static class ThreadOOMInfo {
        public long vmPeak;
        public long vmSize;
        public int fdCount;
        public int maxFdCount;
        public int threadCount;
    }
}
