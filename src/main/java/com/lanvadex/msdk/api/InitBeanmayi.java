/*
 * Mutable bean holding the game parameters for one session and the statistics for one login. Those
 * statistics are the start and end times as millisecond longs, a further time value and two memory
 * readings kept as text, the "1"/"0" result flag and the returned message. Callers fill it through
 * the setters and read it back through the getters. Nothing here computes or validates a value.
 */
package com.lanvadex.msdk.api;

/**
 * 初始化得到的游戏参数，以及一次登录的统计数据（时间、内存、结果）。
 */
public class InitBeanmayi {

    /**
     * Every String field starts as an empty string, so a getter returns "" rather than null for
     * any field that was never set.
     */
    private String wifiIp = "";
    private String gameid = "";
    private String platform = "";
    private String channel = "";
    private String area = "";
    private String version = "";
    /** 登录开始、结束时间（毫秒） */
    private long logintime1;
    private long logintime2;
    /**
     * Kept as a String, unlike the two long timestamps above, so no arithmetic is done on it here.
     */
    private String logintime3 = "";
    private String loginmemory1 = "";
    private String loginmemory2 = "";
    /** 登录结果 "1" 成功 "0" 失败 */
    private String status = "";
    /** 登录返回的信息 */
    private String oufo = "";

    /**
     * Of the first six fields, only gameid and version have setters in this class. wifiIp,
     * platform, channel and area keep their initial empty strings here.
     */
    public String getWifiIp() {
        return wifiIp;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getplatform() {
        return platform;
    }

    public String getchannel() {
        return channel;
    }

    public String getarea() {
        return area;
    }

    public String getversion() {
        return version;
    }

    public void setversion(String version) {
        this.version = version;
    }

    public long getLogintime1() {
        return logintime1;
    }

    public void setLogintime1(long logintime1) {
        this.logintime1 = logintime1;
    }

    public long getLogintime2() {
        return logintime2;
    }

    public void setLogintime2(long logintime2) {
        this.logintime2 = logintime2;
    }

    public String getLogintime3() {
        return logintime3;
    }

    public void setLogintime3(String logintime3) {
        this.logintime3 = logintime3;
    }

    public String getLoginmemory1() {
        return loginmemory1;
    }

    public void setLoginmemory1(String loginmemory1) {
        this.loginmemory1 = loginmemory1;
    }

    public String getLoginmemory2() {
        return loginmemory2;
    }

    public void setLoginmemory2(String loginmemory2) {
        this.loginmemory2 = loginmemory2;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOufo() {
        return oufo;
    }

    public void setOufo(String oufo) {
        this.oufo = oufo;
    }
}
