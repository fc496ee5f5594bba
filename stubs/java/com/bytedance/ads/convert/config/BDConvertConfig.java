// Stand-in for the Ocean Engine convert SDK's settings (plain, ad service): keeps nothing.
package com.bytedance.ads.convert.config;

public class BDConvertConfig {

    public void setAutoSendLaunchEvent(boolean auto) {
    }

    public void setEnableLog(boolean enable) {
    }

    public void setPlaySessionEnable(boolean enable) {
    }

    public void setEnableOAID(boolean enable) {
    }
}
