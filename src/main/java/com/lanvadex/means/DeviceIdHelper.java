/*
 * Supplies a per-install numeric device id. getDeviceId returns the cached value, else the one
 * stored in SharedPreferences, else a freshly generated one that it stores. The zero-prefix
 * helpers test ids. repairDeviceIdIfAbnormal replaces an id starting with four zeros and updates
 * storage and cache together, so later getDeviceId calls return the new value.
 */
package com.lanvadex.means;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * DeviceIdHelper（设备ID管理工具）
 * 功能：生成并持久化存储设备标识，供整个模块/应用复用
 * 逻辑：
 * 1. 从SP中读取已存在的设备ID，存在则直接返回
 * 2. 不存在时，生成15位纯数字设备ID并持久化
 * 3. 内置缓存机制，避免重复读取SP
 */
public class DeviceIdHelper {
    // SP配置常量（私有，避免外部误操作）
    private static final String PREF_NAME = "device_pref";  // SP文件名
    private static final String KEY_DEVICE_ID = "device_id";  // SP中设备ID的key

    // 缓存设备ID（避免重复读取SP）
    private static String sCachedId;

    /**
     * 获取设备ID（核心方法，推荐外部调用此方法获取设备ID）
     * @param context 上下文（必须传，用于读取SP）
     * @return 设备ID
     */
    public static String getDeviceId(Context context) {
        // 1. 优先返回内存缓存的ID，避免重复读取SP
        if (sCachedId != null) {
            // Once cached, the value is returned without reading preferences, so a value written
            // to the preference file afterwards by other code is not seen in this process.
            return sCachedId;
        }

        // 2. 从私有SP中读取存储的设备ID
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);

        // 3. 未找到存储的ID（首次创建），生成新ID并持久化存储
        if (id == null) {
            id = generateDeviceId();
            sp.edit().putString(KEY_DEVICE_ID, id).apply();  // 异步保存到SP
        }

        // 4. 缓存到内存，后续直接返回
        sCachedId = id;
        return id;
    }

    /**
     * 私有方法：生成纯数字设备ID
     * 规则：
     * 1. 取1-9的随机数作为首位，避免首位为0
     * 2. 取UUID的hashCode值，负数取反
     * 3. hash值格式化为14位，不足补0，拼接在首位之后
     */
    private static String generateDeviceId() {
        // 生成1-9的随机数（确保首位非0）
        int random = (int) (Math.random() * 9 + 1);
        // 取UUID的hashCode，处理负数（转正数）
        int hash = UUID.randomUUID().toString().hashCode();
        // For example, a random of 7 and a hash of 12345 give "7" + "00000000012345" =
        // "700000000012345". A non-negative int has at most ten digits, so the format pads it with
        // at least four zeros, while the leading digit is 1 to 9.
        int unsignedHash = hash < 0 ? -hash : hash;
        // 拼接随机数和hash值（hash值格式化为14位，不足补0）
        return random + String.format("%014d", unsignedHash);
    }

    // ****************** 以下为扩展功能（可选，按需调用）******************
    /**
     * 判断字符串是否全是0（非空且长度>0）
     */
    public static boolean isAllZeros(String num) {
        // Example: "000" gives true; "0010" returns false at index 2; null and "" give false.
        if (num == null || num.isEmpty()) return false;
        for (int i = 0; i < num.length(); i++) {
            if (num.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断字符串是否以指定数量的0开头（含该数量的0）
     * @param num 输入字符串
     * @param zeroCount 要检查的0的数量（如检查是否以4个0开头，zeroCount=4）
     * @return true：以至少zeroCount个0开头；false：不满足
     */
    public static boolean startsWithZeros(String num, int zeroCount) {
        // 1. 空值/空字符串/无效数量，直接返回false
        if (num == null || num.isEmpty() || zeroCount <= 0) {
            return false;
        }
        // 2. 字符串长度小于要检查的0的数量，直接返回false（避免越界）
        if (num.length() < zeroCount) {
            // For example "000" with zeroCount 4 stops here, while "00001" with 4 passes the loop
            // and returns true.
            return false;
        }

        // 3. 循环检查前zeroCount位是否都是0
        for (int i = 0; i < zeroCount; i++) {
            if (num.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * （简化版）判断字符串是否以至少4个0开头（直接复用上述通用方法）
     */
    public static boolean startsWithAtLeastFourZeros(String num) {
        return startsWithZeros(num, 4);
    }

    /**
     * 检查当前设备ID是否非法（异常）
     * @param context 上下文
     * @return boolean
     */
    public static boolean isCurrentDeviceIdAbnormal(Context context) {
        String num = DeviceIdHelper.getDeviceId(context);
        // Reads through getDeviceId, so on a fresh install this first generates and stores an id.
        return DeviceIdHelper.startsWithAtLeastFourZeros(num);
    }

    /**
     * 检查并修复设备ID（仅当异常时修复，否则返回原ID）
     * @param context 上下文
     * @return 修复后的合法ID
     */
    public static String repairDeviceIdIfAbnormal(Context context) {
        // 1. 获取当前存储的ID
        String currentId = getDeviceId(context);
        // 2. 检查是否异常
        if (startsWithAtLeastFourZeros(currentId)) {
            // 生成新的合法ID
            String newId = generateDeviceId();
            // 强制更新SP存储
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Overwrites the stored id, so the previous value is lost. This branch runs only for
            // an id starting with four zeros, while a generated id starts with a digit from 1 to
            // 9.
            sp.edit().putString(KEY_DEVICE_ID, newId).apply();
            // 更新内存缓存
            sCachedId = newId;
            return newId;
        }
        // 3. 正常则返回原ID
        return currentId;
    }
}
