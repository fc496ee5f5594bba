/*
 * Keeps registration records and order records as JSON strings in a SharedPreferences string set
 * under the key "userSet", with one preferences file per type tag: FILE_NAME for "tt", FILE_NAME2
 * for "gdt" and also for orders, and FILE_NAME3 for "ks". Each writer reads the set, copies it,
 * drops any record with the same uid or orderId, adds the new record and commits synchronously.
 * Readers parse each string back into a map and skip strings that lack the keys they expect, which
 * is how gdt registrations and orders share one set without mixing in results. A record stays
 * until removeRegister, removeOrder2 or a remove-all method drops it. The generic key-value and
 * serialized-object helpers at the top work on FILE_NAME only, and the key-value writers go
 * through SharedPreferencesCompat, which prefers apply over commit.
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
 * 把注册和订单数据缓存到本地
 */
public class TTRetryReportRegisterSpUtils {

    /**
     * Type tags accepted by putRegisterToList and removeRegister; type is compared with equals, so
     * any other tag makes those methods do nothing.
     */
    public static final String TT_TYPE = "tt";
    /**
     * Preferences file for "tt" registrations. It is also the only file used by put, get, remove,
     * clear, contains, getAll, setPreferences and getPreferences, so those helpers share it with
     * the tt "userSet".
     */
    public static final String FILE_NAME = "tt_register_data";

    public static final String GDT_TYPE = "gdt";
    /**
     * Preferences file shared by "gdt" registrations and the orders of putOrderToList2. Both live
     * under the same "userSet" key and are told apart only by whether a record has "uid" or
     * "orderId".
     */
    public static final String FILE_NAME2 = "gdt_register_data";

    public static final String KS_TYPE = "ks";
    /**
     * Preferences file for "ks" registrations only.
     */
    public static final String FILE_NAME3 = "ks_register_data";

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param context
     * @param key
     * @param object
     */
    public static void put(Context context, String key, Object object) {
        // The key "userSet" in this file holds the tt registration set, so a plain value written
        // under that key replaces the set.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // The branch order picks the typed putter from the value's runtime type. Any other type,
        // such as Double, is stored as its toString text, so get can read it back only with a
        // String default.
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

        // Written through apply when available. The value is visible at once to readers of this
        // SharedPreferences, but it may reach disk later, unlike the set writers below, which
        // commit synchronously.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // The default value chooses the getter, so its type must match the type stored under the
        // key. SharedPreferences throws ClassCastException when, for example, an Integer default
        // meets a stored String.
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
        // A null default, or a default of any other type such as Double, returns null even when
        // the key exists.
        return null;
    }

    /**
     * 移除某个key值已经对应的值
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only this key in FILE_NAME is removed. The tt registrations under "userSet" are
        // untouched unless key is "userSet".
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clears every key in FILE_NAME, including the tt registration set. The gdt and ks files
        // are left as they are.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // Checks FILE_NAME only; keys in the gdt and ks files are not seen.
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @param context
     * @return
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // When tt registrations exist, the returned map also holds "userSet" as a Set of JSON
        // strings.
        return sp.getAll();
    }

    /**
     * 存储序列化对象
     *
     * @param context
     * @param key
     * @param datas
     * @param <T>
     */
    public static <T> void setPreferences(Context context,String key, T datas) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        //Object转成byte[]
        if (datas == null) {
            // A null string behaves like removing the key, so a later getPreferences for it
            // returns null. This is written with commit, not through SharedPreferencesCompat.
            edit.putString(key, null);
            edit.commit();
            return;
        }
        try {
            // Java serialization writes the whole object graph, so datas and everything it
            // references must be Serializable. Otherwise writeObject throws
            // NotSerializableException, which is caught below, and nothing is stored.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(datas);
            // Base64 turns the serialized bytes into text that fits in a string preference.
            // DEFAULT adds line breaks, and the Base64.DEFAULT decoding in getPreferences accepts
            // them.
            edit.putString(key, new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));
            // commit writes synchronously on the calling thread, unlike put, which goes through
            // apply.
            edit.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取序列化对象
     *
     * @param context
     * @param key
     * @param <T>
     * @return
     */
    public static <T> T getPreferences(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        T t = null;
        try {
            // A missing key yields the empty default, so the method returns null before any
            // decoding.
            String objBase64 = sp.getString(key, "");
            if (TextUtils.isEmpty(objBase64)) {
                return null;
            }
            // Reverses setPreferences: the Base64 text becomes bytes, and Java deserialization
            // rebuilds the object from them.
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(objBase64, Base64.DEFAULT));
            ObjectInputStream ois = new ObjectInputStream(bais);

            // The cast is unchecked, so a stored object of another class is not caught here. It
            // fails with ClassCastException where the caller assigns the result.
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
        // Every caught read failure leaves t null, so null means missing, empty or unreadable
        // alike.
        return t;

    }

    /**
     * 保存注册的接口
     *
     * @param context
     * @param uid
     * @param realTime
     */
    public static void putRegisterToList(String type,Context context, String uid,String username, String realTime) {
        //TT保存注册
        if (type.equals(TT_TYPE)) {
            // The three branches run the same steps against FILE_NAME, FILE_NAME2 and FILE_NAME3.
            // type must be non-null, and an unknown type passes through all three branches without
            // writing anything.
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // A null result means the set was never written. Both null and empty lead to a fresh
            // HashSet, which skips the duplicate scan.
            Set<String> userSet = sharedPreferences.getStringSet("userSet", null);
            //保存用户信息的那个列表判空
            if (userSet == null || userSet.size() < 1) {
                userSet = new HashSet<String>();
                System.out.println("TT没有列表创建存储列表");
            } else {
                System.out.println("TT已有存储列表");
                //遍历列表，存在相同注册的数据，自动移除，因为相同注册数据会最终需要的是最新的
                userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
                Iterator<String> iterator = userSet.iterator();
                while (iterator.hasNext()) {
                    try {
                        // A string that is not a JSON object, or has no "uid", throws
                        // JSONException and is kept. In FILE_NAME2, this is how order records from
                        // putOrderToList2 survive the loop.
                        JSONObject register = new JSONObject(iterator.next());

                        // Every record with the same uid is dropped, so at most one record per uid
                        // remains after the add below. Example: the set holds
                        // {"uid":"7","realName":"a","status":"t1"}. Calling with uid "7", username
                        // "b" and realTime "t2" removes it and adds
                        // {"uid":"7","realName":"b","status":"t2"}, leaving one entry.
                        if (uid.equals(register.getString("uid"))) {
                            //存储的列表中已经有了相同的注册用户信息，移除
                            iterator.remove();
                            System.out.println("TT移除相同注册的数据---" + uid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //如果没有相同的注册信息就重新存入
            JSONObject register = new JSONObject();
            try {
                register.put("uid", uid);
                register.put("realName", username);
                // realTime is stored under "status", and the getRegisterToList methods read it
                // back under that key.
                register.put("status", realTime);
                userSet.add(register.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //提交存储
            editor.putStringSet("userSet", userSet);
            // commit finishes before the method returns, so a reader called right after sees the
            // new record.
            editor.commit();

            System.out.println("TT移除后重新添加注册数据---" + uid);

        }
        // gdt保存注册
        if (type.equals(GDT_TYPE)) {
            // Same steps as the tt branch, but on FILE_NAME2, whose "userSet" also carries order
            // records. They have no "uid" and stay in place.
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Set<String> userSet = sharedPreferences.getStringSet("userSet", null);
            //保存用户信息的那个列表判空
            if (userSet == null || userSet.size() < 1) {
                userSet = new HashSet<String>();
                System.out.println("GDT没有列表创建存储列表");
            } else {
                System.out.println("GDT已有存储列表");
                //遍历列表，存在相同注册的数据，自动移除，因为相同注册数据会最终需要的是最新的
                userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
                Iterator<String> iterator = userSet.iterator();
                while (iterator.hasNext()) {
                    try {
                        JSONObject register = new JSONObject(iterator.next());

                        if (uid.equals(register.getString("uid"))) {
                            //存储的列表中已经有了相同的注册用户信息，移除
                            iterator.remove();
                            System.out.println("GDT移除相同注册数据---" + uid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //如果没有相同的注册信息就重新存入
            JSONObject register = new JSONObject();
            try {
                register.put("uid", uid);
                register.put("realName", username);
                register.put("status", realTime);
                userSet.add(register.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //提交存储
            editor.putStringSet("userSet", userSet);
            editor.commit();

            System.out.println("GDT移除后重新添加注册数据---" + uid);
        }
        // KS保存注册
        if (type.equals(KS_TYPE)) {
            // Same steps as the tt branch, on FILE_NAME3.
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME3, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Set<String> userSet = sharedPreferences.getStringSet("userSet", null);
            //保存用户信息的那个列表判空
            if (userSet == null || userSet.size() < 1) {
                userSet = new HashSet<String>();
                System.out.println("KS没有列表创建存储列表");
            } else {
                System.out.println("KS已有存储列表");
                //遍历列表，存在相同注册的数据，自动移除，因为相同注册数据会最终需要的是最新的
                userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
                Iterator<String> iterator = userSet.iterator();
                while (iterator.hasNext()) {
                    try {
                        JSONObject register = new JSONObject(iterator.next());

                        if (uid.equals(register.getString("uid"))) {
                            //存储的列表中已经有了相同的注册用户信息，移除
                            iterator.remove();
                            System.out.println("KS移除相同注册的数据---" + uid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //如果没有相同的注册信息就重新存入
            JSONObject register = new JSONObject();
            try {
                register.put("uid", uid);
                register.put("realName", username);
                register.put("status", realTime);
                userSet.add(register.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //提交存储
            editor.putStringSet("userSet", userSet);
            editor.commit();

            System.out.println("KS移除后重新添加注册数据---" + uid);

        }

    }


    /**
     * 缓存订单接口
     * @param context
     * @param orderID
     * @param amount
     * @param currencyAmount
     * @param orderStatus
     * @param currencyType
     * @param paymentType
     */
    public static void putOrderToList2(Context context, String  orderID, String amount, String currencyAmount, String orderStatus, String currencyType, String paymentType) {
        // Orders go into the same "userSet" of FILE_NAME2 as gdt registrations, so one set mixes
        // both record shapes.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Set<String> userSet = sharedPreferences.getStringSet("userSet", null);
        //保存订单信息的那个列表判空
        if (userSet == null || userSet.size() < 1) {
            userSet = new HashSet<String>();
            System.out.println("未消耗--没有列表创建存储列表");
        } else {
            System.out.println("未消耗--已有存储列表");
            //遍历列表，存在相同订单的数据，自动移除，因为相同订单数据会最终需要的是最新的
            userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
            Iterator<String> iterator = userSet.iterator();
            while (iterator.hasNext()) {
                try {
                    JSONObject order = new JSONObject(iterator.next());

                    // Registration records have no "orderId", so getString throws JSONException
                    // and they are kept. Only records with the same orderId are replaced.
                    if (orderID.equals(order.getString("orderId"))) {
                        //存储的列表中已经有了相同的订单信息，移除
                        iterator.remove();
                        System.out.println("未消耗--移除相同订单数据---" + orderID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //如果没有相同的订单信息就重新存入
        JSONObject order = new JSONObject();
        try {
            order.put("orderId", orderID);
            // Arguments are stored under keys that differ from their names: amount as "productId",
            // currencyAmount as "purchaseToken", paymentType as "revenvueMoney" and currencyType
            // as "serverId". getOrderToList2 reads these same keys, so both methods must change
            // together.
            order.put("productId", amount);
            order.put("purchaseToken", currencyAmount);
            order.put("status", orderStatus);
            order.put("revenvueMoney", paymentType);
            order.put("serverId", currencyType);
            userSet.add(order.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //提交存储
        editor.putStringSet("userSet", userSet);
        // commit writes synchronously, so getOrderToList2 sees the order as soon as this returns.
        editor.commit();

        System.out.println("未消耗--移除后重新添加订单数据---" + orderID);

    }

    /**
     * 获取订单的接口
     * @param context
     * @return
     */
    public static List<HashMap<String,String>> getOrderToList2(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);

        // A missing key reads as an empty set, and the copy keeps the preferences' own set
        // untouched.
        Set<String> userSet = new HashSet<String>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
        if(userSet.size()<1){
            System.out.println("未消耗--没有订单数据--返回--null");
            // An empty set returns null rather than an empty list, so callers must check for null.
            return null;
        }else{
            System.out.println("未消耗--有订单数据");
            Iterator<String> iterator = userSet.iterator();
            List<HashMap<String, String>> orderList = new ArrayList<>();
            while (iterator.hasNext()){
                try {
                    // A gdt registration in the same set fails on getString("orderId") and is
                    // skipped. When the set holds only registrations, the result is an empty list,
                    // not null.
                    JSONObject order = new JSONObject(iterator.next());

                    HashMap<String, String> map = new HashMap<>();
                    map.put("orderId", order.getString("orderId"));
                    map.put("productId", order.getString("productId"));
                    map.put("purchaseToken", order.getString("purchaseToken"));
                    map.put("status", order.getString("status"));
                    map.put("revenvueMoney", order.getString("revenvueMoney"));
                    map.put("serverId", order.getString("serverId"));

                    orderList.add(map);
                    System.out.println("未消耗--获取一条订单---orderId="+order.getString("orderId"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // List order follows HashSet iteration, not the order in which orders were stored.
            return orderList;
        }

    }

    /**
     * 获取所有注册的TT接口
     * @param context
     * @return
     */
    public static List<HashMap<String, Object>> getRegisterToList_tt(Context context) {
        // Reads the tt set from FILE_NAME and returns null when it is missing or empty.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        Set<String> userSet = new HashSet<>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
        if (userSet.size() < 1) {
            System.out.println("没有TT注册数据--返回--null");
            return null;
        } else {
            Iterator<String> iterator = userSet.iterator();
            List<HashMap<String, Object>> registerList = new ArrayList<>();
            while (iterator.hasNext()) {
                try {
                    JSONObject register = new JSONObject(iterator.next());
                    HashMap<String,Object> map = new HashMap<>();
                    // Each record needs "uid", "realName" and "status". A record missing any of
                    // them is skipped after its stack trace is printed.
                    map.put("uid",register.getString("uid"));
                    map.put("realName",register.getString("realName"));
                    map.put("status",register.getString("status"));
                    registerList.add(map);
                    System.out.println("获取一条TT注册数据---uid=" + register.getString("uid"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Every value in the maps is a String, even though the map type is Object.
            return registerList;

        }
    }


    /**
         * 获取所有注册的gdt接口
         * @param context
         * @return
         */
        public static List<HashMap<String, Object>> getRegisterToList_gdt(Context context) {
            // FILE_NAME2 also holds order records. They have no "uid", so getString("uid") throws
            // and they are skipped, which can leave an empty, non-null list.
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);

        Set<String> gdtUserSet = new HashSet<>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
        if (gdtUserSet.size() < 1) {
            System.out.println("没有注册gdt数据--返回--null");
            return null;
        } else {
            Iterator<String> iterator = gdtUserSet.iterator();
            List<HashMap<String, Object>> registerList = new ArrayList<>();
            while (iterator.hasNext()) {
                try {
                    JSONObject register = new JSONObject(iterator.next());
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("uid",register.getString("uid"));
                    map.put("realName",register.getString("realName"));
                    map.put("status",register.getString("status"));
                    registerList.add(map);
                    System.out.println("获取一条GDT注册---uid=" + register.getString("uid"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return registerList;

        }
    }


    /**
     * 获取所有注册的KS接口
     *
     * @param context
     * @return
     */
    public static List<HashMap<String, Object>> getRegisterToList_ks(Context context) {
        // Same steps as the tt reader, on FILE_NAME3.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME3, Context.MODE_PRIVATE);

        Set<String> userSet = new HashSet<>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
        if (userSet.size() < 1) {
            System.out.println("没有KS注册数据--返回--null");
            return null;
        } else {
            Iterator<String> iterator = userSet.iterator();
            List<HashMap<String, Object>> registerList = new ArrayList<>();
            while (iterator.hasNext()) {
                try {
                    JSONObject register = new JSONObject(iterator.next());
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("uid",register.getString("uid"));
                    map.put("realName",register.getString("realName"));
                    map.put("status",register.getString("status"));
                    registerList.add(map);
                    System.out.println("获取一条KS注册数据---uid=" + register.getString("uid"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return registerList;

        }
    }


    /**
     * 删除FILE_NAME的所有注册接口
     * @param context
     */
    public static void removeAllRegister_tt(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes an empty set rather than removing the key, so getRegisterToList_tt then returns
        // null. Other keys in FILE_NAME stay.
        editor.putStringSet("userSet",new HashSet<String>());
        editor.commit();
    }

    /**
     * 删除FILE_NAME2的所有订单接口
     * @param context
     */
    public static void removeAllOrder2(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the cached orders are dropped. GDT registrations in the same set have no
        // "orderId" and stay.
        editor.putStringSet("userSet", OrderSpUtils.withoutRecordsHaving(sharedPreferences.getStringSet("userSet", new HashSet<String>()), "orderId"));
        // Committed synchronously, like the other set writers.
        editor.commit();
        System.out.println("未消耗补单--删除所有订单");
    }

    /**
     * 移除上报成功的注册接口
     * @param type
     * @param context
     * @param uid
     */
    public static void removeRegister(String type, Context context, String uid){
        // Each branch matches type exactly. For "gdt", the lookup by uid leaves order records in
        // FILE_NAME2 alone, since they carry no "uid".
        System.out.println("移除上报成功的注册---uid="+ uid);
        //TT移除注册
        if (type.equals(TT_TYPE)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Copied before removal because the set from getStringSet must not be changed in
            // place.
            Set<String> userSet = new HashSet<>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
            if (userSet.size() < 1) {
                System.out.println("删除没有TT注册数据了");
            } else {
                Iterator<String> iterator = userSet.iterator();

                while (iterator.hasNext()) {
                    try {
                        JSONObject register = new JSONObject(iterator.next());

                        // Every record with this uid is removed. A uid that is not present leaves
                        // the set unchanged, but the set is still committed.
                        if (uid.equals(register.getString("uid"))) {
                            iterator.remove();
                            System.out.println("移除上报成功的TT注册---uid=" + register.getString("uid"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            // Both branches store the same content. An emptied set is written as a new empty set,
            // not a removed key, so the readers return null for it.
            if (userSet.size() < 1) {
                //没有数据就清空
                System.out.println("删除后没有TT注册数据了");
                editor.putStringSet("userSet", new HashSet<String>());
                editor.commit();

            } else {
                System.out.println("删除后还有TT注册数据");
                editor.putStringSet("userSet", userSet);
                editor.commit();

            }
        }
        // gdt移除注册
        if (type.equals(GDT_TYPE)) {
            // Same steps as the tt branch, on FILE_NAME2, where records without "uid" throw and
            // are kept.
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Set<String> userSet = new HashSet<>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
            if (userSet.size() < 1) {
                System.out.println("删除没有gdt注册数据了");
            } else {
                Iterator<String> iterator = userSet.iterator();

                while (iterator.hasNext()) {
                    try {
                        JSONObject register = new JSONObject(iterator.next());

                        if (uid.equals(register.getString("uid"))) {
                            iterator.remove();
                            System.out.println("移除成功注册的gdt数据--uid=" + register.getString("uid"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            if (userSet.size() < 1) {
                //没有数据就清空
                System.out.println("删除后没有gdt注册数据了");
                editor.putStringSet("userSet", new HashSet<String>());
                editor.commit();

            } else {
                System.out.println("删除后还有gdt注册数据");
                editor.putStringSet("userSet", userSet);
                editor.commit();

            }
        }
        // KS移除注册
        if (type.equals(KS_TYPE)) {
            // Same steps as the tt branch, on FILE_NAME3.
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME3, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Set<String> userSet = new HashSet<>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
            if (userSet.size() < 1) {
                System.out.println("删除没有KS注册数据了");
            } else {
                Iterator<String> iterator = userSet.iterator();

                while (iterator.hasNext()) {
                    try {
                        JSONObject register = new JSONObject(iterator.next());

                        if (uid.equals(register.getString("uid"))) {
                            iterator.remove();
                            System.out.println("移除上报成功的KS注册---uid=" + register.getString("uid"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            if (userSet.size() < 1) {
                //没有数据就清空
                System.out.println("删除后没有KS注册数据了");
                editor.putStringSet("userSet", new HashSet<String>());
                editor.commit();

            } else {
                System.out.println("删除后还有KS注册数据");
                editor.putStringSet("userSet", userSet);
                editor.commit();

            }
        }



    }

    /**
     * 删除缓存订单的接口
     * @param context
     * @param orderId
     */
    public static void removeOrder2(Context context, String orderId){

        System.out.println("正常订单或补单付款已消耗未发货的都删除缓存订单号---orderId="+ orderId);
        // Works on FILE_NAME2, where gdt registrations sit beside orders.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Set<String> userSet = new HashSet<>(sharedPreferences.getStringSet("userSet", new HashSet<String>()));
        if(userSet.size()<1){
            System.out.println("缓存订单---删除没有订单数据了");
        }else{
            Iterator<String> iterator = userSet.iterator();

            while(iterator.hasNext()){
                try {
                    JSONObject order = new JSONObject(iterator.next());

                    // Registration records lack "orderId", so they throw JSONException and are
                    // kept, while every order with this orderId is removed. Example: a set holding
                    // one gdt registration and orders "A" and "B", called with "A", leaves the
                    // registration and "B".
                    if(orderId.equals(order.getString("orderId"))){
                        iterator.remove();
                        System.out.println("缓存订单，删除的缓存订单号---orderId="+ order.getString("orderId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        // An emptied set is stored as a new empty set, so getOrderToList2 then returns null.
        if(userSet.size()<1){
            //没有数据就清空
            System.out.println("删除后没有缓存订单数据了");
            editor.putStringSet("userSet",new HashSet<String>());
            editor.commit();

        }else{
            System.out.println("删除后还有缓存订单数据");
            editor.putStringSet("userSet",userSet);
            editor.commit();

        }

    }






    /**
     * 创建一个解决对象版本的类，管理上下对象的兼容性
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the class is first used, and reused by every apply call. It is null
         * when Editor has no apply method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         *
         * @return
         */
        private static Method findApplyMethod() {
            try {
                // If the lookup throws NoSuchMethodException, the null result sends every later
                // write to commit.
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * 如果找到了就使用apply代替commit
         *
         * @param editor
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply updates memory and queues the disk write, then returns at once.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalArgumentException e) {
            }
            // Reached when no apply method was found or invoking it threw. commit then writes
            // synchronously on the calling thread.
            editor.commit();
        }
    }

}
