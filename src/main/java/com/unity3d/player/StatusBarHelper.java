/*
 * Puts an Activity's window into sticky immersive full screen by setting the window's
 * FLAG_FULLSCREEN together with the decor view's system UI flags.
 */
package com.unity3d.player;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具。
 */
public class StatusBarHelper {

    /**
     * 全屏：隐藏状态栏和导航栏，内容铺满屏幕。
     */
    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again; the LAYOUT_
        // flags lay content out as if the bars were hidden, so it does not shift when they appear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
