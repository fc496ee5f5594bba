/*
 * Stores app data in private SharedPreferences files. The tt file holds generic typed key-value
 * pairs and Base64-encoded Java-serialized objects, and each of the tt, gdt and ks types keeps a
 * set of JSON report records under the key "userSet". Pending orders are JSON records too, and
 * they share the gdt file's "userSet" with the gdt report records. The readers and per-key
 * removers tell the two kinds apart only because asking for a field the other kind lacks throws
 * JSONException, and that entry is then skipped. Each set change reads the stored set, edits a
 * copy and writes the whole set back with commit.
 */
package com.zalbetro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TTRetryReportDataSpUtils {

    /**
     * The generic accessors and the tt report records both use this file, so clear() also wipes
     * the tt "userSet" and getAll() returns it alongside the put values.
     */
    public static final String FILE_NAME = "tt_report_data";
    /**
     * Pending-order records and gdt report records share this file's "userSet". An order record
     * has no "timeKey" and a report record has no "orderId", which is how each reader skips the
     * other kind.
     */
    public static final String FILE_NAME2 = "gdt_report_data";
    public static final String FILE_NAME3 = "ks_report_data";

    /**
     * putReportDataToList and removeReportData match the type argument against these strings with
     * equals, so the argument must be non-null and must match exactly, case included.
     */
    public static final String TT_TYPE = "tt";
    public static final String GDT_TYPE = "gdt";
    public static final String KS_TYPE = "ks";

    /**
     * The runtime type of object picks the typed setter; any other type is stored as its
     * toString() text, so object must be non-null. For example, an Integer 5 goes through putInt,
     * while a Double 1.5 is stored as the string "1.5" and can only be read back with a String
     * default.
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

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
            editor.putString(key, object.toString());
        }

        // Goes through the compat wrapper, so the write is asynchronous when apply exists and
        // synchronous otherwise.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * The runtime type of defaultObject picks the getter, and the stored value must have that same
     * type, because Android's typed getters throw ClassCastException on a mismatch. A null
     * default, or one of any other type, returns null without reading anything.
     */
    public static Object get(Context context, String key, Object defaultObject) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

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

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes only this key from the tt file; the report records under "userSet" are untouched
        // unless key is "userSet".
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Empties the whole tt file, including the tt report set that putReportDataToList fills.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key的值是否存在
     */
    public static boolean contains(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context context) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // The returned map holds the "userSet" entry as a Set of JSON strings next to the values
        // written by put, and Android's docs say this map must not be modified.
        return sp.getAll();
    }


    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the nested class is first used, and then reused for every apply
         * call.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                // Returns the Editor's public no-argument apply method; on a platform without it
                // the lookup fails and null makes apply() use commit.
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * Prefers the asynchronous apply. If the method is missing, or invoking it throws any of
         * the three caught exceptions, execution falls through and commits synchronously instead.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }

    /**
     * 序列化存储一个对象
     */
    public static <T> void setPreferences(Context context, String key, T t) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Android treats putString with a null value as remove, so a null t deletes the key, and
        // getPreferences then returns null for it.
        if (t == null) {
            editor.putString(key, null);
            editor.commit();
            return;
        }

        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // t and everything it references must implement Serializable. Otherwise writeObject
            // throws NotSerializableException, an IOException, which is caught before the commit,
            // so the old value stays.
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(t);
            // Base64.DEFAULT inserts line breaks in the encoded text, and the decode in
            // getPreferences with the same flag accepts them.
            editor.putString(key, new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT)));
            editor.commit();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取SharedPreferences数据
     */
    public static <T> T getPreferences(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        T t;

        try {

            // A missing key yields the "" default, which returns null just as a stored null would.
            String objBase64 = sp.getString(key, "");
            if (TextUtils.isEmpty(objBase64)) {
                return null;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(objBase64, Base64.DEFAULT));
            ObjectInputStream is = new ObjectInputStream(bis);
            // The cast is unchecked. A stored object of the wrong class gets no error here and
            // fails with ClassCastException only where the caller assigns the result. Stream or
            // class-loading failures are printed and return null.
            t = (T) is.readObject();

        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            return null;
        } catch (OptionalDataException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        return t;

    }


    //TT上报数据缓存=================================================================

    //缓存day上报数据========================================================
    public static void putReportDataToList(String type, Context context,
                                           String reportData, String timeKey,
                                           String retryCount) {

        //TT日志
        if (type.equals(TT_TYPE)) {

            // Saves one report record for the given type into that type's own file. Each record is
            // a JSON string {timeKey, retry_count, data}, where data is the raw report text.
            // Before the new record is added, an existing record is dropped if its timeKey equals
            // the given timeKey. It is also dropped if both its data and reportData carry the same
            // "order" value. So each timeKey and each order keeps only the newest record. type must
            // be non-null, and an unknown type writes nothing.
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // A null default tells a missing set apart from a stored one; both the missing case
            // and an empty set start from a new empty set.
            Set<String> storedSet = sharedPreferences.getStringSet("userSet", null);

            Set<String> userSet;
            if (storedSet == null || storedSet.size() < 1) {
                userSet = new HashSet<String>();
                System.out.println("TT没有日志列表创建日志存储列表");
            } else {
                // Android's docs forbid changing the set that getStringSet returns, so the entries
                // are copied into a new HashSet, and the edited copy is written back as a whole.
                userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
                System.out.println("TT已有日志存储列表");
                Iterator<String> iterator = userSet.iterator();
                while (iterator.hasNext()) {
                    // A JSONException on one entry leaves that entry in the set. This also happens
                    // when reportData itself is not JSON; then only the timeKey match above can
                    // remove anything.
                    try {
                        JSONObject jsonObject = new JSONObject(iterator.next());
                        // timeKey must be non-null once the set has entries, since equals is
                        // called on it.
                        if (timeKey.equals(jsonObject.getString("timeKey"))) {
                            iterator.remove();
                            System.out.println("TT移除相同日志的数据---" + timeKey);
                        } else {
                            // Example: a stored record with timeKey "t1" and data {"order":"A7"},
                            // given new reportData {"order":"A7"} with timeKey "t2", is removed
                            // here. After the add, the set holds only the t2 record.
                            JSONObject newData = new JSONObject(reportData);
                            if (newData.has("order")) {
                                String new_order = newData.optString("order");
                                JSONObject oldData = new JSONObject(jsonObject.getString("data"));
                                if (oldData.has("order")) {
                                    String old_order = oldData.getString("order");
                                    if (new_order.equals(old_order)) {
                                        iterator.remove();
                                        System.out.println("TT移除相同日志的数据---" + new_order);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // JSONObject.put drops a key whose value is null. A null retryCount or reportData
            // therefore gives a record that the getReportDataToList methods skip.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("timeKey", timeKey);
                jsonObject.put("retry_count", retryCount);
                jsonObject.put("data", reportData);

                // The set ignores a record whose JSON text equals an existing entry, so an
                // identical record cannot be stored twice.
                userSet.add(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            editor.putStringSet("userSet", userSet);
            // commit writes synchronously, so the new record is on disk before the method returns.
            editor.commit();
            System.out.println("TT重新添加日志数据---" + timeKey);
        }

        //GDT日志
        if (type.equals(GDT_TYPE)) {

            // The gdt file also holds pending-order records. Those lack "timeKey", so the lookup
            // below throws JSONException for them and they are kept.
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Set<String> storedSet = sharedPreferences.getStringSet("userSet", null);

            Set<String> userSet;
            if (storedSet == null || storedSet.size() < 1) {
                userSet = new HashSet<String>();
                System.out.println("GDT没有日志列表创建日志存储列表");
            } else {
                userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
                System.out.println("GDT已有日志存储列表");
                Iterator<String> iterator = userSet.iterator();
                while (iterator.hasNext()) {
                    try {
                        JSONObject jsonObject = new JSONObject(iterator.next());
                        if (timeKey.equals(jsonObject.getString("timeKey"))) {
                            iterator.remove();
                            System.out.println("GDT移除相同日志的数据---" + timeKey);
                        } else {
                            JSONObject newData = new JSONObject(reportData);
                            if (newData.has("order")) {
                                String new_order = newData.optString("order");
                                JSONObject oldData = new JSONObject(jsonObject.getString("data"));
                                if (oldData.has("order")) {
                                    String old_order = oldData.getString("order");
                                    if (new_order.equals(old_order)) {
                                        iterator.remove();
                                        System.out.println("GDT移除相同日志的数据---" + new_order);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("timeKey", timeKey);
                jsonObject.put("retry_count", retryCount);
                jsonObject.put("data", reportData);

                userSet.add(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            editor.putStringSet("userSet", userSet);
            editor.commit();
            System.out.println("GDT重新添加日志数据---" + timeKey);
        }

        //KS日志
        if (type.equals(KS_TYPE)) {

            // Same steps as the tt branch, but against the ks file.
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME3, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Set<String> storedSet = sharedPreferences.getStringSet("userSet", null);

            Set<String> userSet;
            if (storedSet == null || storedSet.size() < 1) {
                userSet = new HashSet<String>();
                System.out.println("KS没有日志列表创建日志存储列表");
            } else {
                userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
                System.out.println("KS已有日志存储列表");
                Iterator<String> iterator = userSet.iterator();
                while (iterator.hasNext()) {
                    try {
                        JSONObject jsonObject = new JSONObject(iterator.next());
                        if (timeKey.equals(jsonObject.getString("timeKey"))) {
                            iterator.remove();
                            System.out.println("KS移除相同日志的数据---" + timeKey);
                        } else {
                            JSONObject newData = new JSONObject(reportData);
                            if (newData.has("order")) {
                                String new_order = newData.optString("order");
                                JSONObject oldData = new JSONObject(jsonObject.getString("data"));
                                if (oldData.has("order")) {
                                    String old_order = oldData.getString("order");
                                    if (new_order.equals(old_order)) {
                                        iterator.remove();
                                        System.out.println("KS移除相同日志的数据---" + new_order);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("timeKey", timeKey);
                jsonObject.put("retry_count", retryCount);
                jsonObject.put("data", reportData);

                userSet.add(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            editor.putStringSet("userSet", userSet);
            editor.commit();
            System.out.println("KS重新添加日志数据---" + timeKey);
        }
    }

    //缓存day上报数据========================================================


    //缓存：未消耗订单信息===================================================
    public static void putOrderToList2(Context context,
                                       String orderId,
                                       String productId,
                                       String purchaseToken,
                                       String status,
                                       String serverId,
                                       String revenvueMoney) {

        // Stores one pending order as a JSON record in the gdt file's set, after dropping any
        // existing record with the same orderId, so each orderId keeps only its newest values.
        // orderId must be non-null when the set has entries.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<String> storedSet = sharedPreferences.getStringSet("userSet", null);

        Set<String> userSet;
        if (storedSet == null || storedSet.size() < 1) {
            userSet = new HashSet<String>();
            System.out.println("未消耗--没有列表创建存储列表");
        } else {
            userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
            System.out.println("未消耗--已有存储列表");
            Iterator<String> iterator = userSet.iterator();
            while (iterator.hasNext()) {
                try {
                    // Gdt report records have no "orderId", so getString throws for them and they
                    // stay in the set.
                    JSONObject jsonObject = new JSONObject(iterator.next());
                    if (orderId.equals(jsonObject.getString("orderId"))) {
                        iterator.remove();
                        System.out.println("未消耗--移除相同订单数据---" + orderId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put drops a key whose value is null, and getOrderToList2 reads all six
            // fields with getString, so a record stored with any null argument is skipped when
            // read.
            jsonObject.put("orderId", orderId);
            jsonObject.put("productId", productId);
            jsonObject.put("purchaseToken", purchaseToken);
            jsonObject.put("status", status);
            jsonObject.put("revenvueMoney", revenvueMoney);
            jsonObject.put("serverId", serverId);

            userSet.add(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putStringSet("userSet", userSet);
        editor.commit();
        System.out.println("未消耗--移除后重新添加订单数据---" + orderId);
    }

    /**
     * Returns null when the set is missing or empty. Otherwise it returns a list of maps with the
     * six order fields, one map per order record. If the set holds only gdt report records, the
     * result is a non-null empty list.
     */
    public static List<HashMap<String, String>> getOrderToList2(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        Set<String> userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
        List<HashMap<String, String>> list = new ArrayList<>();

        if (userSet.size() < 1) {
            System.out.println("未消耗--没有订单数据--返回--null");
            return null;
        }

        System.out.println("未消耗--有订单数据");
        Iterator<String> iterator = userSet.iterator();
        while (iterator.hasNext()) {
            try {
                JSONObject jsonObject = new JSONObject(iterator.next());

                HashMap<String, String> map = new HashMap<>();
                // getString throws when a field is absent, so a gdt report record or an order
                // saved with a null field is left out of the list, and the rest are still read.
                map.put("orderId", jsonObject.getString("orderId"));
                map.put("productId", jsonObject.getString("productId"));
                map.put("purchaseToken", jsonObject.getString("purchaseToken"));
                map.put("status", jsonObject.getString("status"));
                map.put("revenvueMoney", jsonObject.getString("revenvueMoney"));
                map.put("serverId", jsonObject.getString("serverId"));
                list.add(map);

                System.out.println("未消耗--获取一条订单---orderId=" + jsonObject.getString("orderId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    //缓存：未消耗订单信息===================================================


    //返回day上报数据========================================================
    public static List<HashMap<String, Object>> getReportDataToList_tt(Context context) {

        // Returns null when the tt set is missing or empty; otherwise it returns one map per
        // readable record, in HashSet order rather than the order the records were stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Set<String> userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
        List<HashMap<String, Object>> list = new ArrayList<>();

        if (userSet.size() < 1) {
            System.out.println("没有TT日志数据--返回--null");
            return null;
        }

        Iterator<String> iterator = userSet.iterator();
        while (iterator.hasNext()) {
            try {
                JSONObject jsonObject = new JSONObject(iterator.next());

                HashMap<String, Object> map = new HashMap<>();
                map.put("timeKey", jsonObject.getString("timeKey"));
                map.put("retry_count", jsonObject.getString("retry_count"));
                // The keys of data are copied over the two outer fields. Example: for timeKey "t1"
                // with data {"timeKey":"x","v":2}, the map ends as timeKey="x", v=2 plus
                // retry_count. Values keep their JSON types, such as Integer or JSONObject.
                JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                Iterator<String> keys = jsonData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jsonData.get(key));
                }

                list.add(map);
                System.out.println("获取一条TT日志数据---time=" + jsonObject.getString("timeKey"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Same as the tt reader, but on the gdt file. Pending-order records there throw at the
     * "timeKey" lookup and are skipped, so a set holding only orders gives an empty list, not
     * null.
     */
    public static List<HashMap<String, Object>> getReportDataToList_gdt(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        Set<String> userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
        List<HashMap<String, Object>> list = new ArrayList<>();

        if (userSet.size() < 1) {
            System.out.println("没有gdt日志数据--返回--null");
            return null;
        }

        Iterator<String> iterator = userSet.iterator();
        while (iterator.hasNext()) {
            try {
                JSONObject jsonObject = new JSONObject(iterator.next());

                HashMap<String, Object> map = new HashMap<>();
                map.put("timeKey", jsonObject.getString("timeKey"));
                map.put("retry_count", jsonObject.getString("retry_count"));
                JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                Iterator<String> keys = jsonData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jsonData.get(key));
                }

                list.add(map);
                System.out.println("获取一条gdt日志数据---time=" + jsonObject.getString("timeKey"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Same as the tt reader, but on the ks file.
     */
    public static List<HashMap<String, Object>> getReportDataToList_ks(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME3, Context.MODE_PRIVATE);
        Set<String> userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
        List<HashMap<String, Object>> list = new ArrayList<>();

        if (userSet.size() < 1) {
            System.out.println("没有KS日志数据--返回--null");
            return null;
        }

        Iterator<String> iterator = userSet.iterator();
        while (iterator.hasNext()) {
            try {
                JSONObject jsonObject = new JSONObject(iterator.next());

                HashMap<String, Object> map = new HashMap<>();
                map.put("timeKey", jsonObject.getString("timeKey"));
                map.put("retry_count", jsonObject.getString("retry_count"));
                JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                Iterator<String> keys = jsonData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jsonData.get(key));
                }

                list.add(map);
                System.out.println("获取一条KS日志数据---time=" + jsonObject.getString("timeKey"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    //返回day上报数据========================================================


    //删除所有TT缓存日志数据
    public static void removeAllReportData_tt(Context context) {

        // Writes an empty set rather than removing the key, so the tt readers then return null.
        // Values from put and setPreferences in the same file stay.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("userSet", new HashSet<String>());
        editor.commit();

    }

    //删除所有未消耗订单数据
    public static void removeAllOrder2(Context context) {

        // Drops the pending orders from the FILE_NAME2 "userSet". The gdt report records there
        // have no "orderId" and stay.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("userSet", OrderSpUtils.withoutRecordsHaving(sharedPreferences.getStringSet("userSet", new HashSet<String>()), "orderId"));
        editor.commit();
        System.out.println("未消耗补单--删除所有订单");
    }

    //上报成功删除day日志
    public static void removeReportData(String type, Context context, String timeKey) {

        // Drops every record whose timeKey equals the given one, in the tt, gdt or ks file; other
        // type values change nothing. In the gdt file, pending-order records throw JSONException
        // and are kept. timeKey must be non-null when the set has entries.
        System.out.println("移除上报成功的日志---time=" + timeKey);

        if (type.equals(TT_TYPE)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Set<String> userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));

            //遍历查询当前删除的目标数据
            if (userSet.size() < 1) {
                System.out.println("删除没有TT日志数据了");
            } else {
                Iterator<String> iterator = userSet.iterator();
                while (iterator.hasNext()) {
                    try {
                        JSONObject jsonObject = new JSONObject(iterator.next());
                        if (timeKey.equals(jsonObject.getString("timeKey"))) {
                            iterator.remove();
                            System.out.println("移除TT上报成功的日志---time=" + timeKey);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Both outcomes write the set back. An emptied set is stored as a new empty set, so
            // later reads return null.
            if (userSet.size() < 1) {
                System.out.println("删除后没有TT日志数据了");
                editor.putStringSet("userSet", new HashSet<String>());
                editor.commit();
            } else {
                System.out.println("删除后还有TT日志数据了");
                editor.putStringSet("userSet", userSet);
                editor.commit();
            }
        }

        if (type.equals(GDT_TYPE) || type.equals(KS_TYPE)) {
            // A ks type picks the ks file, and a gdt type picks the gdt file that also holds the
            // pending orders.
            SharedPreferences sharedPreferences = context.getSharedPreferences(type.equals(KS_TYPE) ? FILE_NAME3 : FILE_NAME2, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Set<String> userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));

            //遍历查询当前删除的目标数据
            if (userSet.size() < 1) {
                System.out.println("删除没有GDT日志数据了");
            } else {
                Iterator<String> iterator = userSet.iterator();
                while (iterator.hasNext()) {
                    try {
                        JSONObject jsonObject = new JSONObject(iterator.next());
                        if (timeKey.equals(jsonObject.getString("timeKey"))) {
                            iterator.remove();
                            System.out.println("移除GDT上报成功的日志---time=" + timeKey);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (userSet.size() < 1) {
                System.out.println("删除后没有GDT日志数据了");
                editor.putStringSet("userSet", new HashSet<String>());
                editor.commit();
            } else {
                System.out.println("删除后还有GDT日志数据了");
                editor.putStringSet("userSet", userSet);
                editor.commit();
            }
        }
    }

    //删除单个缓存订单数据
    public static void removeOrder2(Context context, String orderId) {
        // Drops every pending-order record whose orderId equals the given one. orderId must be
        // non-null when the set has entries. Gdt report records throw at the "orderId" lookup and
        // stay.
        System.out.println("正常订单或补单付款已消耗未发货的都删除缓存订单号---orderId=" + orderId);
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<String> userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));

        //遍历查询当前删除的订单数据
        if (userSet.size() < 1) {
            System.out.println("缓存订单---删除没有订单数据了");
        } else {
            Iterator<String> iterator = userSet.iterator();
            while (iterator.hasNext()) {
                try {
                    JSONObject jsonObject = new JSONObject(iterator.next());
                    if (orderId.equals(jsonObject.getString("orderId"))) {
                        iterator.remove();
                        System.out.println("缓存订单，删除的缓存订单号---orderId=" + jsonObject.getString("orderId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Writing a new empty set when nothing remains makes getOrderToList2 return null
        // afterwards, rather than an empty list.
        if (userSet.size() < 1) {
            System.out.println("删除后没有缓存订单数据了");
            editor.putStringSet("userSet", new HashSet<String>());
            editor.commit();
        } else {
            System.out.println("删除后还有缓存订单数据");
            editor.putStringSet("userSet", userSet);
            editor.commit();
        }
    }


}
