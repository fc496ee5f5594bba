/*
 * Single-method callback; isSuccess tells the caller how the report ended.
 */
package com.lanvadex.means;

/**
 * 一次上报（日志或查单）完成时的回调。
 */
public interface ReportCallback {

    void onReportComplete(boolean isSuccess);
}
