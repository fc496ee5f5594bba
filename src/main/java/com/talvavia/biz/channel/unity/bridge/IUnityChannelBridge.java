/*
 * Routes an IPCMsg to a subclass's login or pay handler, chosen by the message URI. invoke is
 * final, so subclasses only implement the two handlers, and the caller's Activity is passed
 * through unchanged.
 */
package com.talvavia.biz.channel.unity.bridge;

import android.app.Activity;

import com.talvavia.biz.channel.unity.IPCMsg;

public abstract class IUnityChannelBridge {

    private final static String LOGIN = "login";
    private final static String PAY = "pay";

    /**
     * Matching is exact and case-sensitive, and URIs other than "login" or "pay" are ignored. A
     * null URI makes the string switch throw NullPointerException.
     */
    public final void invoke(Activity activity, IPCMsg ipcMsg) {
        String uri = ipcMsg.getUri();
        switch (uri) {
            case LOGIN:
                login(activity,ipcMsg);
                break;
            case PAY:
                pay(activity,ipcMsg);
                break;
            default:
                break;
        }
    }

    protected abstract void login(Activity activity, IPCMsg msg);

    protected abstract void pay(Activity activity, IPCMsg msg);

}
