/*
 * Handles the POST_NOTIFICATIONS runtime permission under request code 1001 and reports refusals
 * and grants to Unity's NativeBridge. The request path runs only when
 * shouldRequestNotificationPermission allows it, and that method returns false, so
 * requestNotificationPermissionIfNeeded returns at once. hasNotificationPermission works on its
 * own. MyActivity passes every permission result to handlePermissionResult, which ignores all
 * request codes except 1001.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class NotificationPermissionHelper {
    // 通知权限请求码
    private static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 1001;

    // 检查并请求通知权限
    public static void requestNotificationPermissionIfNeeded(Activity activity) {

        // Returns before any check while shouldRequestNotificationPermission gives false.
        if (!shouldRequestNotificationPermission()) {
            return;
        }
        // 检查是否已有权限，如果没有则请求
        if (!hasNotificationPermission(activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestNotificationPermission(activity);
            }
        }
    }

    // 检查是否已有通知权限
    public static boolean hasNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Android 13以下版本默认有通知权限
            return true;
        } else {
            // Android 13及以上需要检查权限
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    // 请求通知权限
    private static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 检查是否已经有权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                // 请求权限
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_CODE_NOTIFICATION_PERMISSION);
            }
        }
    }

    // 处理权限请求结果
    public static void handlePermissionResult(Activity activity, int requestCode, int[] grantResults) {
        // MyActivity sends every request code here, so this filter keeps microphone and storage
        // results out.
        if (requestCode == REQUEST_CODE_NOTIFICATION_PERMISSION) {
            // An empty grantResults counts as a refusal. A refusal sends
            // OnNotificationPermissionRefuse only on API 33 and above, and only when no rationale
            // is due, so other refusals send nothing to Unity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户授予了通知权限
                UnityPlayer.UnitySendMessage("NativeBridge", "OnNotificationPermissionAccept", "");
            } else {
                // 用户拒绝了通知权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // 检查是否需要引导用户去设置页面
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                        // 用户选择了"不再询问"，需要引导到设置页面
                        UnityPlayer.UnitySendMessage("NativeBridge", "OnNotificationPermissionRefuse", "");
                    }
                }
            }
        }
    }

    /**
     * Always false, which turns off the request path in requestNotificationPermissionIfNeeded.
     */
    private static boolean shouldRequestNotificationPermission() {
        return false;
    }
}
