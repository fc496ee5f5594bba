// Stand-in for APM Insight's crash types (plain).
package com.apm.insight;

public enum CrashType {
    LAUNCH,
    JAVA,
    NATIVE,
    ANR
}
