// Stand-in for the Bytedance AppLog SDK (plain): the init settings, kept only to be logged.
package com.bytedance.applog;

public class InitConfig {
    private final String appId;
    private final String channel;
    private boolean enablePlay;
    private boolean autoStart;
    private long gaidTimeOut;
    private boolean logEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setGaidTimeOutMilliSeconds(long millis) {
        this.gaidTimeOut = millis;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " channel=" + channel + " enablePlay=" + enablePlay + " autoStart=" + autoStart
                + " gaidTimeOut=" + gaidTimeOut + " logEnable=" + logEnable;
    }
}
