/*
 * No-op IHook: every lifecycle callback, from attachBaseContext through onDestroy, has an empty
 * body, so any call on it returns without effect.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 没有 UnityHookImpl 时使用的空实现：什么都不做。
 */
public class EmptyHook implements IHook {

    /**
     * Neither the activity nor newBase is touched; attaching the base context is left entirely to
     * the caller.
     */
    @Override
    public void attachBaseContext(Activity activity, Context newBase) { }

    @Override
    public void onCreate(Bundle savedInstanceState, UnityPlayer unityPlayer) { }

    @Override
    public void onSaveInstanceState(Bundle outState) { }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) { }

    @Override
    public void onStart() { }

    @Override
    public void onResume() { }

    @Override
    public void onPause() { }

    @Override
    public void onStop() { }

    @Override
    public void onNewIntent(Intent intent) { }

    /**
     * Request and result codes are ignored, so any result routed to this hook is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    @Override
    public void onBackPressed() { }

    @Override
    public void onDestroy() { }
}
