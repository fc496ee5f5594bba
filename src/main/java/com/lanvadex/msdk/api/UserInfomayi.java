/*
 * One locally saved account entry: name, password, last login time and a temporary-account flag.
 */
package com.lanvadex.msdk.api;

/**
 * 本地保存的账号（TgSPUtils 账号列表的一项）。
 */
public class UserInfomayi {

    private String uname = "";
    private String upwd = "";
    /** 最后登录时间（毫秒） */
    private String loginTime = "";
    /** 是否临时账号 */
    private boolean istemp;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUpwd() {
        return upwd;
    }

    public void setUpwd(String upwd) {
        this.upwd = upwd;
    }

    /**
     * loginTime and istemp have setters but no getters in this class, so they are write-only from
     * here.
     */
    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setIstemp(boolean istemp) {
        this.istemp = istemp;
    }
}
