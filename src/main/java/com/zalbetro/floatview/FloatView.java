/*
 * Keeps its own WindowManager.LayoutParams and pushes them to the window whenever the position
 * changes. show adds the view once and afterwards only toggles visibility; destroy removes it, and
 * a later show adds it again. A drag moves params.x and params.y by the finger's raw-screen offset
 * from the touch-down point, and a touch that never passes the touch slop counts as a click. The
 * added flag is the only guard around addView, updateViewLayout and removeViewImmediate.
 */
package com.zalbetro.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvadex.means.OutilTool;

/**
 * 悬浮按钮：通过 WindowManager 加在屏幕左边，可以拖动，点击打开悬浮窗菜单 FloatViewOpenDialog。
 * isShown() 用 View 自带的：已加到窗口上并且可见时为 true。
 */
public class FloatView extends ImageView {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    /**
     * How many pixels a finger may drift before a touch counts as a drag.
     */
    private final int touchSlop;
    /** 是否已加到 WindowManager 上 */
    private boolean added;
    /**
     * Raw screen coordinates at ACTION_DOWN; using raw values keeps the window's own movement out
     * of the measured finger offset.
     */
    private float downX, downY;
    /**
     * Window position at ACTION_DOWN; during a drag the position becomes this value plus the
     * finger offset.
     */
    private int startX, startY;
    /**
     * Set once the slop is passed and kept until the next ACTION_DOWN, so small moves later in the
     * same drag still move the view and the release is not taken as a click.
     */
    private boolean moved;

    public FloatView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setImageResource(OutilTool.getIdByName("miya_floatview_icon", "drawable", context.getPackageName(), context));
        // Activity 上用应用窗口，其它 Context（服务）只能用悬浮窗类型
        if (context instanceof Activity) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input and the keyboard stay with the window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // TOP|START makes params.x and params.y offsets from the top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        resetPosition();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FloatViewOpenDialog(getContext()).show();
            }
        });
    }

    private void resetPosition() {
        params.x = 0;
        // Left edge, one third of the way down, e.g. a screen 1920 px tall gives y = 640.
        params.y = getResources().getDisplayMetrics().heightPixels / 3;
    }

    public void show() {
        if (!added) {
            // Adding the same view twice makes WindowManager throw, which the added flag prevents.
            windowManager.addView(this, params);
            added = true;
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // The view stays attached while hidden, so show only has to make it visible again.
        setVisibility(View.GONE);
    }

    /** 回到初始位置 */
    public void onreset() {
        resetPosition();
        if (added) {
            // Before the first show only params change; they take effect when show adds the view.
            windowManager.updateViewLayout(this, params);
        }
    }

    /** 从窗口移除 */
    public void destroy() {
        if (added) {
            windowManager.removeViewImmediate(this);
            added = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // E.g. with a touch slop of 24 px, a 10 px move does nothing, while a 30 px move
                // places the view at start + 30 so it catches up with the finger.
                if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    windowManager.updateViewLayout(this, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                // 没有拖动就是点击
                if (!moved) {
                    performClick();
                }
                break;
        }
        // Returning true consumes every event, so this view keeps receiving the MOVE and UP events
        // that follow DOWN.
        return true;
    }
}
