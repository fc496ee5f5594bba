/*
 * Static helpers shared across the SDK: resource id lookup, loading the assets config as UTF-8
 * Properties, toasts, free-memory readout, RSA encryption with the configured public key, and
 * building the common request JSON. encryptByPublic reads the config through readPropertites on
 * every call, and addcommantinfo gets the device id through OutilInfo. Read and encryption
 * failures are logged through BaseZHwanCore.sendLog and become an empty result instead of an
 * exception.
 */
package com.lanvadex.means;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.sdk.ZsAplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * SDK 工具方法。
 */
public class OutilTool {

    /** 按资源名取资源 id，找不到时为 0 */
    public static int getIdByName(String name, String type, String packageName, Context context) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    /** 读取 assets 下的配置文件，读不到时返回空的 Properties */
    public static Properties readPropertites(Context context, String file) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(file)) {
            // Properties.load(InputStream) would decode as ISO-8859-1, so the UTF-8 reader keeps
            // Chinese values intact; try-with-resources closes the asset stream.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Only logged, so callers get the defaults they pass to getProperty; for example
            // isOpenYL then reads as false.
            BaseZHwanCore.sendLog("读取配置文件失败" + file + " " + e);
        }
        return properties;
    }

    public static void showTost_zs(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 当前可用内存（MB） */
    public static String getMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // availMem is in bytes and integer division truncates to whole MB, e.g. 1,610,612,736
        // bytes gives "1536".
        return String.valueOf(info.availMem / (1024 * 1024));
    }

    /** 用配置文件里的 RSA 公钥（rsa_public_key）加密，返回 Base64；失败时返回 "" */
    public static String encryptByPublic(String content) {
        try {
            String key = readPropertites(ZsAplication.getInstance(), OutilString.CONFIG_FILE).getProperty("rsa_public_key", "").trim();
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, which is 245
            // bytes for a 2048-bit key; longer UTF-8 content makes doFinal throw, and the method
            // returns "".
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            BaseZHwanCore.sendLog("加密失败" + e);
            return "";
        }
    }

    /** 请求公共参数（设备、系统、ip、版本），JSON 文本 */
    public static String addcommantinfo(Context context, String wifiIp, String version) {
        Map<String, Object> info = new HashMap<>();
        info.put("ip", wifiIp);
        info.put("version", version);
        info.put("package", context.getPackageName());
        // sdk is stored as an int, so it becomes a JSON number while the other values are strings;
        // HashMap fixes no key order.
        info.put("did", new OutilInfo().getZsandroidid(context));
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os", Build.VERSION.RELEASE);
        info.put("sdk", Build.VERSION.SDK_INT);
        return new JSONObject(info).toString();
    }

    public static String mapToJson(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
