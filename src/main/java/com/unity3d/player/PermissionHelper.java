/*
 * Static permission helpers for MyActivity. They check microphone and notification state, look up
 * whether a rationale is due, report results to Unity's NativeBridge as "1" or "0", and open the
 * app's system settings page. The check methods catch any Throwable and return true when a check
 * fails.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

public class PermissionHelper {

    public static boolean isMicroPermission(UnityPlayerActivity activity) {
        // 检查失败时视为已授权
        boolean hasPermission = true;
        try {
            int audioPermission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (PackageManager.PERMISSION_GRANTED == audioPermission) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return hasPermission;
    }

    public static boolean isNotifyPermission(UnityPlayerActivity activity) {
        // 检查失败时视为已授权
        boolean hasPermission = true;
        try {
            // Reflects whether notifications are enabled for the app, which covers the user's
            // notification switch as well as the runtime permission.
            hasPermission = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return hasPermission;
    }

    public static void OnWriteStoragePermissionState(UnityPlayer unityPlayer, boolean result) {
        // Sends "1" if granted and "0" otherwise.
        UnityPlayer.UnitySendMessage("NativeBridge", "OnWriteStoragePermissionState", (result ? "1" : "0"));
    }

    public static void OnMicroPhonePermissionState(UnityPlayer unityPlayer, boolean result) {
        // The Unity method name, OnSetMicroPhonePermission, differs from this method's name.
        UnityPlayer.UnitySendMessage("NativeBridge", "OnSetMicroPhonePermission", (result ? "1" : "0"));
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // MyActivity uses this before and after a microphone request to tell a plain denial from a
        // permanent one.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void gotoSetting(final Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // The standard app-details settings screen, opened for this app's own package.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // Request code 101 reaches MyActivity.onActivityResult, which passes it to the hook and
        // ZalbeTroHelper. Null activity is ignored above.
        activity.startActivityForResult(intent, 101);
    }

}
