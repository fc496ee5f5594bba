/*
 * Stores payment-order data in app-private SharedPreferences files. The first group of helpers
 * puts, reads, removes and clears single typed values in the "tt_order_data" file. Writes go
 * through a nested helper that uses apply() when it can and falls back to commit(). Order records
 * are kept as JSON strings inside a string set under the key "userSet", one file per type tag.
 * Writers first drop any record with the same orderId and then add the new one, readers turn each
 * record into a map, and the remove methods drop records by orderId or empty the set.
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

/**
 *添加订单保存
 **/

public class OrderSpUtils {


    /**
     * Used by put, get, remove, clear, contains, getAll and the object serializers, and also by
     * the "tt" order set under "userSet", so all of these share one file.
     */
    public static final String FILE_NAME = "tt_order_data";
    /**
     * Holds the "gdt" order set and also the records written by putOrderToList2; both use the same
     * "userSet" key.
     */
    public static final String FILE_NAME2 = "gdt_order_data";
    public static final String FILE_NAME3 = "ks_order_data";

    /**
     * putOrderToList and removeOrder compare against these tags with equals, so any other string
     * makes those methods do nothing, and a null type throws NullPointerException.
     */
    public static final String TT_TYPE = "tt";
    public static final String GDT_TYPE = "gdt";
    public static final String KS_TYPE = "ks";
    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     *
     * @param key             注册的key
     * @param object          注册的 value
     */
    public static void put(Context context, String key, Object object) {
        // Always writes to FILE_NAME, whatever the key, so a key named "userSet" would overwrite
        // the "tt" order set.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // The instanceof checks pick the matching typed editor call, so the stored type is the
        // runtime type of the value: put(ctx, "n", 5) stores an int and put(ctx, "n", 5L) stores a
        // long.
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
            // Any other type is stored as its toString(), so a Double 1.5 becomes the string "1.5"
            // and must be read back with a String default. A null value reaches toString() here
            // and throws NullPointerException.
            editor.putString(key, object.toString());
        }

        // Done asynchronously when apply is available, so a read in the same process sees the new
        // value at once even before it reaches disk.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 得到保存数据的方法，根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param key 需要获取的Key
     * @param defaultObject 默认值
     * @return 保存的值，类型不支持时返回null
     */
    public static Object get(Context context, String key, Object defaultObject) {
        // The type of the default decides which getter is used, for example get(ctx, "n", 0) calls
        // getInt. If the stored value has another type, SharedPreferences throws
        // ClassCastException.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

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

        // Reached for a null default or any type outside the five handled ones, even when the key
        // exists, for example when the default is a Double.
        return null;
    }

    /**
     * 移除某个key值已经对应的值
     *
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     *
     */
    public static void clear(Context context) {
        // Empties the whole FILE_NAME file, so the "tt" order set and any values from
        // setPreferences are removed along with the put() values.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     *
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The returned map also holds the "userSet" string set and any Base64 strings from
        // setPreferences, because they live in the same file.
        return sp.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     */
    private static class SharedPreferencesCompat {
        /**
         * Found once, when the nested class is first used, and cached. A null value sends every
         * call to commit().
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         *
         */
        private static Method findApplyMethod() {
            try {
                // getMethod finds only the public no-argument apply on the Editor interface. When
                // it is absent, the exception is swallowed and the method falls through to return
                // null.
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         *
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                // apply() updates the in-memory values at once and writes to disk in the
                // background. commit() at the end blocks until the write finishes.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }
            // Reached when apply was not found or invoke threw, so the edit is still written, just
            // synchronously.
            editor.commit();
        }

    }

    /**
     * Stores any object as a Base64 string of its Java serialization bytes under key in FILE_NAME.
     * The object and everything it references must be Serializable.
     */
    public static <T> void setPreferences(Context context, String key, T obj) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (obj == null) {// 如果对象为空的话，直接存入null
            // Putting a null string has the same effect as removing the key. getPreferences then
            // falls back to its "" default and returns null.
            editor.putString(key, null);
            editor.commit();
            return;
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // A non-serializable object makes writeObject throw NotSerializableException, an
            // IOException. It is caught below, nothing is committed, and any earlier value for the
            // key stays.
            oos.writeObject(obj);
            // Base64.DEFAULT wraps lines in the output. The matching decode in getPreferences uses
            // the same flag and accepts those breaks.
            String objBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

            // 将编码后的字符串保存到sp中
            editor.putString(key, objBase64);
            // Unlike put, this commits synchronously on the calling thread.
            editor.commit();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads a value written by setPreferences and casts it to whatever type the caller assigns it
     * to. The cast is unchecked here, so a wrong type shows up as ClassCastException at the
     * caller's assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPreferences(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        T t = null;
        try {
            // A missing key, a removed key and a stored null all give "", which returns null
            // before any decoding is tried.
            String objBase64 = preferences.getString(key, "");
            if (TextUtils.isEmpty(objBase64)) {
                return null;
            }
            // 将base64格式字符串还原成byte数组
            byte[] objBytes = Base64.decode(objBase64, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // 将byte数组转换成产品对象
            t = (T) ois.readObject();

        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Stays null whenever one of the caught stream or class-loading exceptions occurs, so null
        // means both "absent" and "unreadable".
        return t;
    }

    // tt、gdt、ks分别保存在各自的sp文件中，set保存下单成功的订单数据
    public static void putOrderToList(String type, Context context, String roleId, String cpOrderId, String serverId, String money, String goodsDesc
            , String goodsUnit, String goodsName, String goodsId, String payName, String checkNum) {
        // 检查订单对象是否存在
        if (type.equals(TT_TYPE)) {
        // For the "tt" tag, reads the current set, removes every record whose orderId equals
        // cpOrderId, adds the new record, and commits the set back to FILE_NAME.
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存储
        Set<String> orderSet = preferences.getStringSet("userSet", null);
        // A missing key and an empty stored set are treated the same way: a new set is started
        // with nothing to de-duplicate.
        if (orderSet == null || orderSet.size() < 1) {// 无数据
            orderSet = new HashSet<String>();
            System.out.println("TT没有列表创建存储列表");
        } else {// 有数据考虑之前是否有相同的订单存储，有则移除
            System.out.println("TT已有存储列表");
            // SharedPreferences does not allow changes to the set returned by getStringSet, so the
            // entries are copied into a new HashSet before the iterator removes from it. Editing
            // the returned instance can leave the cache and the file out of step.
            orderSet = new HashSet<String>(preferences.getStringSet("userSet", new HashSet<String>()));
            for (Iterator<String> iterator = orderSet.iterator(); iterator.hasNext(); ) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(iterator.next());
                    // Matching is by orderId only, so a record that differs in any other field is
                    // still replaced. For example, with {"orderId":"A1","money":"6"} stored, a
                    // call with cpOrderId "A1" and money "30" leaves one A1 record, holding money
                    // "30".
                    if (cpOrderId.equals(jsonObject.getString("orderId"))) {// 移除相同订单数据
                        iterator.remove();
                        System.out.println("TT移除相同订单数据---" + cpOrderId);
                    }
                } catch (JSONException e) {
                    // A stored string that is not JSON, or has no "orderId", lands here and is
                    // kept in the set untouched.
                    e.printStackTrace();
                }
            }
        }

        // The key names differ from the parameter names: serverId is stored as "status", roleId as
        // "uid", goodsDesc as "goodDec", goodsUnit as "goodNum" and goodsId as "goodId". The
        // getOrderToList_* readers depend on these exact keys.
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", cpOrderId);
            object.put("status", serverId);
            object.put("uid", roleId);
            object.put("money", money);
            object.put("goodDec", goodsDesc);
            object.put("goodNum", goodsUnit);
            object.put("goodName", goodsName);
            object.put("goodId", goodsId);
            object.put("payName", payName);
            object.put("checkNum", checkNum);
            // 重新添加另外加新数据
            orderSet.add(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // 存储
        editor.putStringSet("userSet", orderSet);
        // Runs even when building the record failed. In that case the set is saved with the old
        // matching record already removed and no replacement added.
        editor.commit();
            System.out.println("TT移除后重新添加订单数据---" + cpOrderId);
    }
        // Same steps as the "tt" branch, but on FILE_NAME2. That file also holds putOrderToList2
        // records under the same "userSet" key, so an orderId match here can replace a record of
        // either shape.
        if (type.equals(GDT_TYPE)) {//gdt 保存下单成功的订单数据
            SharedPreferences preferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // 存储
            Set<String> orderSet = preferences.getStringSet("userSet", null);
            if (orderSet == null || orderSet.size() < 1) {// 无数据
                orderSet = new HashSet<String>();
                System.out.println("GDT没有列表创建存储列表");
            } else {// 有数据考虑之前是否有相同的订单存储，有则移除
                System.out.println("GDT已有存储列表");
                orderSet = new HashSet<String>(preferences.getStringSet("userSet", new HashSet<String>()));
                for (Iterator<String> iterator = orderSet.iterator(); iterator.hasNext(); ) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(iterator.next());
                        if (cpOrderId.equals(jsonObject.getString("orderId"))) {// 移除相同订单数据
                            iterator.remove();
                            System.out.println("GDT移除相同订单数据---" + cpOrderId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONObject object = new JSONObject();
            try {
                object.put("orderId", cpOrderId);
                object.put("status", serverId);
                object.put("uid", roleId);
                object.put("money", money);
                object.put("goodDec", goodsDesc);
                object.put("goodNum", goodsUnit);
                object.put("goodName", goodsName);
                object.put("goodId", goodsId);
                object.put("payName", payName);
                object.put("checkNum", checkNum);
                // 重新添加另外加新数据
                orderSet.add(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // 存储
            editor.putStringSet("userSet", orderSet);
            editor.commit();
            System.out.println("GDT移除后重新添加订单数据---" + cpOrderId);
        }
        // Same steps on FILE_NAME3. The three branches are separate if blocks, and each tag
        // matches at most one of them.
        if (type.equals(KS_TYPE)) {//ks 保存下单成功的订单数据
            SharedPreferences preferences = context.getSharedPreferences(FILE_NAME3, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // 存储
            Set<String> orderSet = preferences.getStringSet("userSet", null);
            if (orderSet == null || orderSet.size() < 1) {// 无数据
                orderSet = new HashSet<String>();
                System.out.println("KS没有列表创建存储列表");
            } else {// 有数据考虑之前是否有相同的订单存储，有则移除
                System.out.println("KS已有存储列表");
                orderSet = new HashSet<String>(preferences.getStringSet("userSet", new HashSet<String>()));
                for (Iterator<String> iterator = orderSet.iterator(); iterator.hasNext(); ) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(iterator.next());
                        if (cpOrderId.equals(jsonObject.getString("orderId"))) {// 移除相同订单数据
                            iterator.remove();
                            System.out.println("KS移除相同订单数据---" + cpOrderId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONObject object = new JSONObject();
            try {
                object.put("orderId", cpOrderId);
                object.put("status", serverId);
                object.put("uid", roleId);
                object.put("money", money);
                object.put("goodDec", goodsDesc);
                object.put("goodNum", goodsUnit);
                object.put("goodName", goodsName);
                object.put("goodId", goodsId);
                object.put("payName", payName);
                object.put("checkNum", checkNum);
                // 重新添加另外加新数据
                orderSet.add(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // 存储
            editor.putStringSet("userSet", orderSet);
            editor.commit();
            System.out.println("KS移除后重新添加订单数据---" + cpOrderId);
        }
    }

    /**
     * Writes a record with a different field set (productId, purchaseToken, status, revenvueMoney,
     * serverId) into the FILE_NAME2 "userSet", replacing any record with the same orderId,
     * including one written by the "gdt" branch of putOrderToList.
     */
    public static void putOrderToList2(Context context,String cpOrderId, String productId, String purchaseToken,String status,String serverId,String revenvueMoney) {
        // 检查订单对象是否存在

        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存储
        Set<String> orderSet = preferences.getStringSet("userSet", null);
        // As in putOrderToList, a missing or empty set starts fresh. Otherwise the entries are
        // copied before removing, because the returned set must not be modified.
        if (orderSet == null || orderSet.size() < 1) {// 无数据
            orderSet = new HashSet<String>();
            System.out.println("未消耗--没有列表创建存储列表");
        } else {// 有数据考虑之前是否有相同的订单存储，有则移除
            System.out.println("未消耗--已有存储列表");
            orderSet = new HashSet<String>(preferences.getStringSet("userSet", new HashSet<String>()));
            for (Iterator<String> iterator = orderSet.iterator(); iterator.hasNext(); ) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(iterator.next());
                    if (cpOrderId.equals(jsonObject.getString("orderId"))) {// 移除相同订单数据
                        iterator.remove();
                        System.out.println("未消耗--移除相同订单数据---" + cpOrderId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // These six keys are exactly the ones getOrderToList2 reads back, and the names must stay
        // matched, including the spelling "revenvueMoney".
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", cpOrderId);
            object.put("productId", productId);
            object.put("purchaseToken", purchaseToken);
            object.put("status", status);
            object.put("revenvueMoney", revenvueMoney);
            object.put("serverId", serverId);
            // 重新添加另外加新数据
            orderSet.add(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // 存储
        editor.putStringSet("userSet", orderSet);
        editor.commit();
        System.out.println("未消耗--移除后重新添加订单数据---" + cpOrderId);

    }

    /**
     * Returns null, not an empty list, when the FILE_NAME2 set is missing or empty, so callers
     * must check for null. List order follows HashSet iteration, not the order of insertion.
     */
    public static List<HashMap<String, String>> getOrderToList2(Context context) {
        List<HashMap<String, String>> orderList = null;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        // 得到存储的userset,如果没有则新建一个
        Set<String> orderSet = new HashSet<String>(preferences.getStringSet("userSet", new HashSet<String>()));


        if (orderSet.size() < 1) {// 没数据
            System.out.println("未消耗--没有订单数据--返回--null");
            return null;
        } else {// 有数据
            System.out.println("未消耗--有订单数据");
            Iterator<String> iterator = orderSet.iterator();
            orderList = new ArrayList<HashMap<String, String>>();
            // 有数据
            while (iterator.hasNext()) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(iterator.next());
                    HashMap<String, String> orderMap = new HashMap<String, String>();
                    // getString throws JSONException when a key is absent, so a record without all
                    // six keys is skipped. This includes "gdt" records from putOrderToList, which
                    // have no productId or purchaseToken.
                    orderMap.put("orderId", jsonObject.getString("orderId"));
                    orderMap.put("productId", jsonObject.getString("productId"));
                    orderMap.put("purchaseToken", jsonObject.getString("purchaseToken"));
                    orderMap.put("status", jsonObject.getString("status"));
                    orderMap.put("revenvueMoney", jsonObject.getString("revenvueMoney"));
                    orderMap.put("serverId", jsonObject.getString("serverId"));

                    orderList.add(orderMap);

                    System.out.println("未消耗--获取一条订单---orderId=" + jsonObject.getString("orderId"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // When every record fails to parse, this is an empty list rather than null.
        return orderList;
    }

    /**
     * Reads the FILE_NAME "tt" set into maps. It returns null when the set is missing or empty,
     * and order follows HashSet iteration.
     */
    public static List<HashMap<String, Object>> getOrderToList_tt(Context context) {// 获取单个订单信息
        List<HashMap<String, Object>> orderList = null;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // 得到存储的userset,如果没有则新建一个
        Set<String> orderSet = new HashSet<String>(preferences.getStringSet("userSet", new HashSet<String>()));
        if (orderSet.size() < 1) {// 没数据
            System.out.println("没有TT订单数据--返回--null");
            return null;
        } else {// 有数据
            Iterator<String> iterator = orderSet.iterator();
            orderList = new ArrayList<HashMap<String, Object>>();
            // 有数据
            while (iterator.hasNext()) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(iterator.next());
                    HashMap<String, Object> orderMap = new HashMap<String, Object>();
                    // The map uses its own key names, different from the stored ones: orderId
                    // becomes "gameOrder", goodDec "gooddescribe", goodNum "goodsNum" and goodId
                    // "goodsId". All values are strings even though the map holds Object.
                    orderMap.put("gameOrder", jsonObject.getString("orderId"));
                    orderMap.put("status", jsonObject.getString("status"));
                    orderMap.put("uid", jsonObject.getString("uid"));
                    orderMap.put("money", jsonObject.getString("money"));
                    orderMap.put("gooddescribe", jsonObject.getString("goodDec"));
                    orderMap.put("goodsNum", jsonObject.getString("goodNum"));
                    orderMap.put("goodName", jsonObject.getString("goodName"));
                    orderMap.put("goodsId", jsonObject.getString("goodId"));
                    orderMap.put("payName", jsonObject.getString("payName"));
                    orderMap.put("checkNum", jsonObject.getString("checkNum"));

                    orderList.add(orderMap);
                    System.out.println("获取一条TT订单---orderId=" + jsonObject.getString("orderId"));
                } catch (JSONException e) {
                    // A record missing any of the ten keys is skipped whole. The rest of the set
                    // is still returned.
                    e.printStackTrace();
                }
            }
        }
        return orderList;
    }

    /**
     * Same conversion as getOrderToList_tt, but over FILE_NAME2. Records written by
     * putOrderToList2 have no "uid" or "money", so getString throws for them and they are left
     * out.
     */
    public static List<HashMap<String, Object>> getOrderToList_gdt(Context context) {// 获取单个订单信息
        List<HashMap<String, Object>> orderList = null;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        // 得到存储的userset,如果没有则新建一个
        Set<String> orderSet = new HashSet<String>(preferences.getStringSet("userSet", new HashSet<String>()));
        if (orderSet.size() < 1) {// 没数据
            System.out.println("没有GDT订单数据--返回--null");
            return null;
        } else {// 有数据
            Iterator<String> iterator = orderSet.iterator();
            orderList = new ArrayList<HashMap<String, Object>>();
            // 有数据
            while (iterator.hasNext()) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(iterator.next());
                    HashMap<String, Object> orderMap = new HashMap<String, Object>();
                    orderMap.put("gameOrder", jsonObject.getString("orderId"));
                    orderMap.put("status", jsonObject.getString("status"));
                    orderMap.put("uid", jsonObject.getString("uid"));
                    orderMap.put("money", jsonObject.getString("money"));
                    orderMap.put("gooddescribe", jsonObject.getString("goodDec"));
                    orderMap.put("goodsNum", jsonObject.getString("goodNum"));
                    orderMap.put("goodName", jsonObject.getString("goodName"));
                    orderMap.put("goodsId", jsonObject.getString("goodId"));
                    orderMap.put("payName", jsonObject.getString("payName"));
                    orderMap.put("checkNum", jsonObject.getString("checkNum"));

                    orderList.add(orderMap);
                    System.out.println("获取一条GDT订单---orderId=" + jsonObject.getString("orderId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return orderList;
    }

    /**
     * Same conversion over the FILE_NAME3 "ks" set, with the same null-on-empty result and
     * skipping of incomplete records.
     */
    public static List<HashMap<String, Object>> getOrderToList_ks(Context context) {// 获取单个订单信息
        List<HashMap<String, Object>> orderList = null;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME3, Context.MODE_PRIVATE);
        // 得到存储的userset,如果没有则新建一个
        Set<String> orderSet = new HashSet<String>(preferences.getStringSet("userSet", new HashSet<String>()));
        if (orderSet.size() < 1) {// 没数据
            System.out.println("没有KS订单数据--返回--null");
            return null;
        } else {// 有数据
            Iterator<String> iterator = orderSet.iterator();
            orderList = new ArrayList<HashMap<String, Object>>();
            // 有数据
            while (iterator.hasNext()) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(iterator.next());
                    HashMap<String, Object> orderMap = new HashMap<String, Object>();
                    orderMap.put("gameOrder", jsonObject.getString("orderId"));
                    orderMap.put("status", jsonObject.getString("status"));
                    orderMap.put("uid", jsonObject.getString("uid"));
                    orderMap.put("money", jsonObject.getString("money"));
                    orderMap.put("gooddescribe", jsonObject.getString("goodDec"));
                    orderMap.put("goodsNum", jsonObject.getString("goodNum"));
                    orderMap.put("goodName", jsonObject.getString("goodName"));
                    orderMap.put("goodsId", jsonObject.getString("goodId"));
                    orderMap.put("payName", jsonObject.getString("payName"));
                    orderMap.put("checkNum", jsonObject.getString("checkNum"));

                    orderList.add(orderMap);
                    System.out.println("获取一条KS订单---orderId=" + jsonObject.getString("orderId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return orderList;
    }

    /**
     * Writes an empty set instead of removing the key, so later reads see size 0 and return null.
     * Only "userSet" in FILE_NAME changes; the other keys in that file remain.
     */
    public static void removeAllOrder(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("userSet", new HashSet<String>());
        editor.commit();
    }

    /**
     * Removes the putOrderToList2 records from the FILE_NAME2 set. The "gdt" records from
     * putOrderToList in the same set have no "purchaseToken" and stay.
     */
    public static void removeAllOrder2(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("userSet", withoutRecordsHaving(preferences.getStringSet("userSet", new HashSet<String>()), "purchaseToken"));
        editor.commit();

        System.out.println("未消耗补单--删除所有订单");
    }

    /**
     * A copy of a "userSet" without the JSON records that hold key; a record that is not JSON stays.
     */
    static Set<String> withoutRecordsHaving(Set<String> userSet, String key) {
        Set<String> records = new HashSet<String>(userSet);
        Iterator<String> iterator = records.iterator();
        while (iterator.hasNext()) {
            try {
                if (new JSONObject(iterator.next()).has(key)) {
                    iterator.remove();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return records;
    }

    /**
     * Removes every record with this orderId from the set for the given tag and commits the
     * result. An unknown tag changes nothing.
     */
    public static void removeOrder(String type, Context context, String orderId) {
        System.out.println("移除下单成功的订单号---orderId=" + orderId);
        if (type.equals(TT_TYPE)) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
            // Copied before removal, because the set returned by getStringSet must not be
            // modified.
            Set<String> orderSet = new HashSet<String>(
                    preferences.getStringSet("userSet", new HashSet<String>()));
        // 有数据
        if (orderSet.size() < 1) {// 没数据
            System.out.println("删除没有tt订单数据了");
        } else {// 有数据
            Iterator<String> iterator = orderSet.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(iterator.next());
                    // Every record with an equal orderId is removed, not just the first. Records
                    // that fail to parse stay in the set.
                    if (orderId.equals(jsonObject.getString("orderId"))) {// 移除
                        // 订单
                        iterator.remove();
                        System.out.println("付款订单，删除存储的tt---orderId=" + jsonObject.getString("orderId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // 存储
        if (orderSet.size() < 1) {// 没数据
            // Both branches write the set back. When it is empty, a new empty set is stored, which
            // readers treat the same as a missing key.
            System.out.println("删除后没有tt订单数据了");
            editor.putStringSet("userSet", new HashSet<String>());
            editor.commit();
        } else {// 有数据
            System.out.println("删除后还有tt订单数据了");
            editor.putStringSet("userSet", orderSet);
            editor.commit();
        }
    }
        // Same removal on FILE_NAME2. An orderId match removes records written by either
        // putOrderToList or putOrderToList2.
        if (type.equals(GDT_TYPE)) {//gdt 移除下单成功的订单数据
            SharedPreferences preferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Set<String> orderSet = new HashSet<String>(
                    preferences.getStringSet("userSet", new HashSet<String>()));
            // 有数据
            if (orderSet.size() < 1) {// 没数据
                System.out.println("删除没有gdt订单数据了");
            } else {// 有数据
                Iterator<String> iterator = orderSet.iterator();
                while (iterator.hasNext()) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(iterator.next());
                        if (orderId.equals(jsonObject.getString("orderId"))) {// 移除
                            // 订单
                            iterator.remove();
                            System.out.println("付款订单，删除存储的gdt---orderId=" + jsonObject.getString("orderId"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 存储
            if (orderSet.size() < 1) {// 没数据
                System.out.println("删除后没有gdt订单数据了");
                editor.putStringSet("userSet", new HashSet<String>());
                editor.commit();
            } else {// 有数据
                System.out.println("删除后还有gdt订单数据了");
                editor.putStringSet("userSet", orderSet);
                editor.commit();
            }
        }
        // Same removal on the FILE_NAME3 "ks" set.
        if (type.equals(KS_TYPE)) {//ks 移除下单成功的订单数据
            SharedPreferences preferences = context.getSharedPreferences(FILE_NAME3, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Set<String> orderSet = new HashSet<String>(
                    preferences.getStringSet("userSet", new HashSet<String>()));
            // 有数据
            if (orderSet.size() < 1) {// 没数据
                System.out.println("删除没有KS订单数据了");
            } else {// 有数据
                Iterator<String> iterator = orderSet.iterator();
                while (iterator.hasNext()) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(iterator.next());
                        if (orderId.equals(jsonObject.getString("orderId"))) {// 移除
                            // 订单
                            iterator.remove();
                            System.out.println("付款订单，删除存储的KS---orderId=" + jsonObject.getString("orderId"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 存储
            if (orderSet.size() < 1) {// 没数据
                System.out.println("删除后没有KS订单数据了");
                editor.putStringSet("userSet", new HashSet<String>());
                editor.commit();
            } else {// 有数据
                System.out.println("删除后还有KS订单数据了");
                editor.putStringSet("userSet", orderSet);
                editor.commit();
            }
        }
    }

    /**
     * Removes records by orderId from the FILE_NAME2 set with no type check. It has the same
     * effect as removeOrder with the "gdt" tag, and it also covers putOrderToList2 records.
     */
    public static void removeOrder2(Context context, String orderId) {
        System.out.println("正常订单或补单付款已消耗未发货的都删除缓存订单号---orderId=" + orderId);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> orderSet = new HashSet<String>(
                preferences.getStringSet("userSet", new HashSet<String>()));
        // 有数据
        if (orderSet.size() < 1) {// 没数据
            System.out.println("缓存订单---删除没有订单数据了");
        } else {// 有数据
            Iterator<String> iterator = orderSet.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(iterator.next());
                    // A null orderId throws NullPointerException here for the first record that
                    // parses. When the set is empty, the loop never runs, and the empty set is
                    // written back.
                    if (orderId.equals(jsonObject.getString("orderId"))) {// 移除
                        // 订单
                        iterator.remove();
                        System.out.println("缓存订单，删除的缓存订单号---orderId=" + jsonObject.getString("orderId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // 存储
        if (orderSet.size() < 1) {// 没数据
            System.out.println("删除后没有缓存订单数据了");
            editor.putStringSet("userSet", new HashSet<String>());
            editor.commit();
        } else {// 有数据
            System.out.println("删除后还有缓存订单数据");
            editor.putStringSet("userSet", orderSet);
            editor.commit();
        }
    }

}
