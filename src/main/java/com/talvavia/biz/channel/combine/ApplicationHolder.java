/*
 * Gives access to the process's Application without an init call.
 */
package com.talvavia.biz.channel.combine;

import android.app.Application;

public final class ApplicationHolder {

    private ApplicationHolder() {
    }

    /**
     * 当前进程的 Application，由 ActivityThread 取得，渠道无需另外初始化。
     */
    public static Application getApplication() {
        // Reaches ActivityThread.currentApplication through reflection. Any reflection failure is
        // rethrown as IllegalStateException.
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("application not found", e);
        }
    }
}
