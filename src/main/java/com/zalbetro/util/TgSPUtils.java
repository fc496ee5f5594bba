/*
 * Every method opens the same private preferences file, so single values and the account list
 * share one set of keys, and a put under USER_LIST would replace the account list. put and get
 * pick the typed SharedPreferences call from the runtime type of the value or the default. The
 * account list is stored as one Gson JSON string and rewritten whole on each change, with the most
 * recently saved account at the end.
 */
package com.zalbetro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvadex.msdk.api.UserInfomayi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SDK 的本地存储（SharedPreferences）：单个值的存取，以及登录过的账号列表。
 */
public class TgSPUtils {

    public static final String FILE_NAME = "tg_sp_data";
    /** 账号列表以 JSON 数组保存在这个 key 下 */
    public static final String USER_LIST = "userList";

    /**
     * 保存数据，按值的类型调用对应的保存方法
     */
    public static void put(Context context, String key, Object object) {
        // apply writes to disk asynchronously, so put returns before the write finishes, while get
        // sees the new value at once.
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString(); a null object throws
            // NullPointerException here.
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * 取数据，按默认值的类型调用对应的读取方法；默认值类型不支持时返回 null
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Reading a key with a default of a different type than the stored value makes
        // SharedPreferences throw ClassCastException, e.g. put 5 and then get with the default
        // "0".
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    /** 登录过的账号列表，没有时为空列表 */
    public static List<UserInfomayi> getUserToList(Context context) {
        String json = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(USER_LIST, "");
        // Empty text skips Gson entirely; Gson can also return null, for text such as "null", and
        // the next line turns that into an empty list.
        List<UserInfomayi> list = json.isEmpty() ? null
                : new Gson().<List<UserInfomayi>>fromJson(json, new TypeToken<List<UserInfomayi>>() {}.getType());
        return list == null ? new ArrayList<UserInfomayi>() : list;
    }

    /** 保存一个账号：去掉同名的旧记录，加到列表末尾，登录时间为当前时间 */
    public static void putUserToList(Context context, String account, String password, boolean istemp) {
        List<UserInfomayi> list = getUserToList(context);
        // Walking backwards lets remove(i) run without skipping the element that slides into its
        // place, and every record with the same name is removed, not only the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (account.equals(list.get(i).getUname())) {
                list.remove(i);
            }
        }
        UserInfomayi user = new UserInfomayi();
        user.setUname(account);
        user.setUpwd(password);
        // The login time is stored as a decimal string of milliseconds since the epoch.
        user.setLoginTime("" + new Date().getTime());
        user.setIstemp(istemp);
        // Appended last, so the newest account always sits at the end of the list.
        list.add(user);
        putUserList(context, list);
    }

    /** 用给定的列表替换保存的账号列表 */
    public static void putUserList(Context context, List<UserInfomayi> list) {
        // The whole list is serialized each time; an empty list is stored as "[]", which reads
        // back as an empty list.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(USER_LIST, new Gson().toJson(list)).apply();
    }
}
