// Stand-in for APM Insight's crash user-data hook (plain): extra key-value pairs attached to a crash report.
package com.apm.insight;

import java.util.Map;

public interface AttachUserData {

    Map<String, String> getUserData(CrashType type);
}
