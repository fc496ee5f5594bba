// Stand-in for the Ocean Engine convert SDK's settings (plain, ad service): keeps what it is set to.
package com.bytedance.ads.convert.config;

public class BDConvertConfig {

    private boolean autoSendLaunchEvent;
    private boolean enableLog;
    private boolean playSessionEnable;
    private boolean enableOAID;

    public void setAutoSendLaunchEvent(boolean auto) {
        autoSendLaunchEvent = auto;
    }

    public void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public void setPlaySessionEnable(boolean enable) {
        playSessionEnable = enable;
    }

    public void setEnableOAID(boolean enable) {
        enableOAID = enable;
    }

    @Override
    public String toString() {
        return "autoSendLaunchEvent=" + autoSendLaunchEvent + " enableLog=" + enableLog
                + " playSessionEnable=" + playSessionEnable + " enableOAID=" + enableOAID;
    }
}
