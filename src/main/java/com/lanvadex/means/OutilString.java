package com.lanvadex.means;

/**
 * SDK 的常量和地址。
 */
public class OutilString {

    /** SDK 配置文件（assets 下） */
    public static final String CONFIG_FILE = "zs_config.properties";

    /** 服务器地址，应用启动时由 ZsAplication 从配置文件 server_url 读出 */
    public static String serverUrl = "";

    /** 客服页面，在服务器地址上 */
    public static String kefuUrl = "";

    public static void setServerUrl(String url) {
        serverUrl = url;
        kefuUrl = url + "/kefu";
    }
}
