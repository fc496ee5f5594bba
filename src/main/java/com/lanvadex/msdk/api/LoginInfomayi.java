/*
 * Carries login state in two scopes. The three public static fields hold the current account, uid
 * and token, shared by all code in the process and writable by any caller. Each instance holds the
 * parameters of one login request, stored through the put methods and read through the matching
 * getters. All fields start as empty strings.
 */
package com.lanvadex.msdk.api;

/**
 * 登录信息：静态字段是当前登录的账号、uid、token；实例是一次登录请求的参数。
 */
public class LoginInfomayi {

    public static String zhognshangAccount = "";
    public static String zhognshangUid = "";
    public static String zhognshangToken = "";

    /**
     * Instance fields default to empty strings, so an unset request parameter reads back as ""
     * instead of null.
     */
    private String userName = "";
    private String pwWord = "";
    private String thisIp = "";
    private String gameId = "";
    private String plamId = "";
    private String channel = "";
    private String areaId = "";
    private String pdata = "";

    public void putUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    /** 密码（已加密） */
    public void putpwWord(String pwWord) {
        this.pwWord = pwWord;
    }

    public String getpwWord() {
        return pwWord;
    }

    public void putthisIp(String thisIp) {
        this.thisIp = thisIp;
    }

    public String getthisIp() {
        return thisIp;
    }

    public void putgameId(String gameId) {
        this.gameId = gameId;
    }

    public String getgameId() {
        return gameId;
    }

    public void putplamId(String plamId) {
        this.plamId = plamId;
    }

    public String getplamId() {
        return plamId;
    }

    public void putchannel(String channel) {
        this.channel = channel;
    }

    public String getchannel() {
        return channel;
    }

    public void putareaId(String areaId) {
        this.areaId = areaId;
    }

    public String getareaId() {
        return areaId;
    }

    /** 公共参数，见 OutilTool.addcommantinfo */
    public void putPdata(String pdata) {
        this.pdata = pdata;
    }

    public String getPdata() {
        return pdata;
    }
}
