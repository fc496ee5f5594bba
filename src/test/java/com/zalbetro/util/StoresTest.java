package com.zalbetro.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvadex.means.DeviceIdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The entry whose key has this value, sorted by key. */
    private static Map<String, Object> find(List<HashMap<String, Object>> list, String key, String value) {
        return list.stream().filter(m -> value.equals(String.valueOf(m.get(key)))).findFirst().map(TreeMap::new).orElse(null);
    }

    private void order(String type, String orderId, String status, String money) {
        OrderSpUtils.putOrderToList(type, ctx, "u1", orderId, status, money, "desc", "1", "gem", "g1", "alipay", "0");
    }

    @Test
    public void orderStoreTypedValues() {
        OrderSpUtils.put(ctx, "i", 5);
        OrderSpUtils.put(ctx, "l", 5L);
        OrderSpUtils.put(ctx, "d", 2.5);
        assertEquals(5, OrderSpUtils.get(ctx, "i", 0));
        assertEquals(5L, OrderSpUtils.get(ctx, "l", 0L));
        assertEquals("2.5", OrderSpUtils.get(ctx, "d", ""));
        assertNull(OrderSpUtils.get(ctx, "d", 0.0));
        assertThrows(ClassCastException.class, () -> OrderSpUtils.get(ctx, "l", 0));
        OrderSpUtils.remove(ctx, "i");
        assertFalse(OrderSpUtils.contains(ctx, "i"));
        OrderSpUtils.clear(ctx);
        assertTrue(OrderSpUtils.getAll(ctx).isEmpty());
    }

    @Test
    public void orderSetsPerType() {
        order("tt", "A1", "2", "6");
        order("tt", "A2", "2", "30");
        order("tt", "A1", "4", "68");
        order("gdt", "B1", "2", "6");
        order("ks", "C1", "2", "6");
        order("other", "D1", "2", "6");
        List<HashMap<String, Object>> tt = OrderSpUtils.getOrderToList_tt(ctx);
        assertEquals(2, tt.size());
        assertEquals("{checkNum=0, gameOrder=A1, goodName=gem, gooddescribe=desc, goodsId=g1, goodsNum=1,"
                + " money=68, payName=alipay, status=4, uid=u1}", find(tt, "gameOrder", "A1").toString());
        assertEquals("B1", OrderSpUtils.getOrderToList_gdt(ctx).get(0).get("gameOrder"));
        assertEquals(1, OrderSpUtils.getOrderToList_ks(ctx).size());

        OrderSpUtils.removeOrder("tt", ctx, "A1");
        OrderSpUtils.removeOrder("gdt", ctx, "A2");
        OrderSpUtils.removeOrder("ks", ctx, "C1");
        assertEquals("A2", OrderSpUtils.getOrderToList_tt(ctx).get(0).get("gameOrder"));
        assertEquals(1, OrderSpUtils.getOrderToList_gdt(ctx).size());
        assertNull(OrderSpUtils.getOrderToList_ks(ctx));
        OrderSpUtils.removeAllOrder(ctx);
        assertNull(OrderSpUtils.getOrderToList_tt(ctx));
    }

    @Test
    public void retryReportStore() {
        TTRetryReportDataSpUtils.putReportDataToList("tt", ctx, "{\"order\":\"A1\",\"amt\":6}", "100", "0");
        TTRetryReportDataSpUtils.putReportDataToList("tt", ctx, "{\"order\":\"A2\"}", "200", "0");
        // the same order replaces its older report, the same time key its older entry
        TTRetryReportDataSpUtils.putReportDataToList("tt", ctx, "{\"order\":\"A1\",\"amt\":7}", "300", "1");
        TTRetryReportDataSpUtils.putReportDataToList("tt", ctx, "{\"event\":\"login\"}", "200", "2");
        List<HashMap<String, Object>> tt = TTRetryReportDataSpUtils.getReportDataToList_tt(ctx);
        assertEquals(2, tt.size());
        assertEquals("{amt=7, order=A1, retry_count=1, timeKey=300}", find(tt, "timeKey", "300").toString());
        assertEquals("login", find(tt, "timeKey", "200").get("event"));
        TTRetryReportDataSpUtils.removeReportData("tt", ctx, "300");
        assertEquals(1, TTRetryReportDataSpUtils.getReportDataToList_tt(ctx).size());

        for (String type : new String[]{"gdt", "ks"}) {
            TTRetryReportDataSpUtils.putReportDataToList(type, ctx, "{\"e\":1}", "400", "0");
            TTRetryReportDataSpUtils.putReportDataToList(type, ctx, "{\"e\":2}", "500", "0");
            TTRetryReportDataSpUtils.removeReportData(type, ctx, "400");
        }
        assertEquals(1, TTRetryReportDataSpUtils.getReportDataToList_gdt(ctx).size());
        assertEquals("500", TTRetryReportDataSpUtils.getReportDataToList_ks(ctx).get(0).get("timeKey"));
        assertEquals(1, TTRetryReportDataSpUtils.getReportDataToList_ks(ctx).size());
    }

    @Test
    public void retryRegisterStore() {
        TTRetryReportRegisterSpUtils.putRegisterToList("tt", ctx, "u1", "n1", "1");
        TTRetryReportRegisterSpUtils.putRegisterToList("tt", ctx, "u2", "n2", "1");
        TTRetryReportRegisterSpUtils.putRegisterToList("tt", ctx, "u1", "n3", "0");
        TTRetryReportRegisterSpUtils.putRegisterToList("ks", ctx, "u3", "n4", "1");
        List<HashMap<String, Object>> tt = TTRetryReportRegisterSpUtils.getRegisterToList_tt(ctx);
        assertEquals(2, tt.size());
        assertEquals("{realName=n3, status=0, uid=u1}", find(tt, "uid", "u1").toString());
        TTRetryReportRegisterSpUtils.removeRegister("tt", ctx, "u1");
        TTRetryReportRegisterSpUtils.removeRegister("ks", ctx, "u3");
        assertEquals("u2", TTRetryReportRegisterSpUtils.getRegisterToList_tt(ctx).get(0).get("uid"));
        assertNull(TTRetryReportRegisterSpUtils.getRegisterToList_ks(ctx));
    }

    @Test
    public void clearingTheOrdersKeepsTheGdtRecordsInTheSameSet() {
        TTRetryReportDataSpUtils.putReportDataToList("gdt", ctx, "{\"e\":1}", "400", "0");
        TTRetryReportDataSpUtils.putOrderToList2(ctx, "O1", "p1", "t1", "1", "s1", "6");
        TTRetryReportDataSpUtils.removeAllOrder2(ctx);
        assertEquals("400", TTRetryReportDataSpUtils.getReportDataToList_gdt(ctx).get(0).get("timeKey"));
        assertTrue(TTRetryReportDataSpUtils.getOrderToList2(ctx).isEmpty());

        TTRetryReportRegisterSpUtils.putRegisterToList("gdt", ctx, "u1", "n1", "1");
        TTRetryReportRegisterSpUtils.putOrderToList2(ctx, "O1", "6", "6", "1", "CNY", "wechat");
        TTRetryReportRegisterSpUtils.removeAllOrder2(ctx);
        assertEquals("u1", TTRetryReportRegisterSpUtils.getRegisterToList_gdt(ctx).get(0).get("uid"));
        assertTrue(TTRetryReportRegisterSpUtils.getOrderToList2(ctx).isEmpty());
    }

    private static void forgetCachedId() throws Exception {
        Field f = DeviceIdHelper.class.getDeclaredField("sCachedId");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void idIsKeptAndAnAbnormalOneRepaired() throws Exception {
        forgetCachedId();
        SharedPreferences sp = ctx.getSharedPreferences("device_pref", Context.MODE_PRIVATE);
        String id = DeviceIdHelper.getDeviceId(ctx);
        assertTrue(id, id.matches("[1-9]\\d{14}"));
        assertEquals(id, sp.getString("device_id", null));
        forgetCachedId();
        assertEquals(id, DeviceIdHelper.getDeviceId(ctx));
        assertFalse(DeviceIdHelper.isCurrentDeviceIdAbnormal(ctx));
        assertEquals(id, DeviceIdHelper.repairDeviceIdIfAbnormal(ctx));

        // an id stored by other means with four leading zeros is replaced, in the store and the cache
        sp.edit().putString("device_id", "000012345678901").commit();
        forgetCachedId();
        assertTrue(DeviceIdHelper.isCurrentDeviceIdAbnormal(ctx));
        String repaired = DeviceIdHelper.repairDeviceIdIfAbnormal(ctx);
        assertTrue(repaired, repaired.matches("[1-9]\\d{14}"));
        assertEquals(repaired, DeviceIdHelper.getDeviceId(ctx));
        assertEquals(repaired, sp.getString("device_id", null));
    }
}
