package com.lanvadex.msdk;

/**
 * 悬浮窗管理：记录 SDK 的支付界面是否正在显示。
 */
public class TgFloatManager {

    /** 支付选择界面显示时为 true，关闭时为 false */
    public static boolean isshowing = false;
}
