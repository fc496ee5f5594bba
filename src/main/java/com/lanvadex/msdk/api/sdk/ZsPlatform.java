package com.lanvadex.msdk.api.sdk;

/**
 * SDK 运行参数。
 */
public class ZsPlatform {

    /** 防沉迷在线时长上报间隔（秒） */
    public static int Cycletime = 300;

    /** 是否开启防沉迷在线时长上报 */
    public static boolean is_service = false;
}
