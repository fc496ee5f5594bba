/*
 * Declares the callbacks through which an Activity relays its lifecycle, instance-state, intent,
 * result, permission and back-key events, so one implementation can follow the Activity from
 * attachBaseContext to onDestroy. onCreate is the only callback that also receives the
 * UnityPlayer.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * MyActivity 把生命周期、结果和权限回调转发给它；实现类 com.wejoy.weland.delegate.UnityHookImpl 按名字加载。
 */
public interface IHook {

    void attachBaseContext(Activity activity, Context newBase);

    void onCreate(Bundle savedInstanceState, UnityPlayer unityPlayer);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed();

    void onDestroy();
}
