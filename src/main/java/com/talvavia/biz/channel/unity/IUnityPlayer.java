package com.talvavia.biz.channel.unity;

import android.app.Activity;

/**
 * 宿主提供的 Unity 端：当前页面，以及把结果发回 Unity 的方法。
 */
public interface IUnityPlayer {

    Activity getCurrentActivity();

    void UnitySendMessage(String message);
}
