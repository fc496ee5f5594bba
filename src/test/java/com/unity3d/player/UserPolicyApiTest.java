/*
 * Robolectric tests that feed UserPolicyApi through shadowed system services (telephony, secure
 * settings, Wi-Fi, sensors, location, activity and package managers) and check both what its
 * getters return and how long they keep it. Cached values live in the static ServiceUtils.sCache,
 * which is emptied before every test. Their ages live in static time marks: a per-key map named
 * timeCache in TimeMarkKV and a single long named lastTime in ProcessUtils. The age helper rewinds
 * those marks by reflection, so a test can make a cached value look older without waiting.
 */
package com.unity3d.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.hardware.*;
import android.location.*;
import android.net.wifi.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UserPolicyApiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetCache() {
        // The cache is static and outlives a test, so without this a value cached earlier would
        // answer in place of the shadow values the current test sets.
        ServiceUtils.sCache.clear();
    }

    /** Makes a cache time (a static long, or a key's mark in a static map) ms old. */
    @SuppressWarnings("unchecked")
    static void age(Class<?> owner, String field, String key, long ms) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        // Boxed so the same value serves both Field.set and the map put; the field must be static,
        // because null is passed as the owner instance.
        Long t = System.currentTimeMillis() - ms;
        if (key == null) f.set(null, t); else ((java.util.Map<String, Long>) f.get(null)).put(key, t);
    }

    @Test
    public void telephonyAndSettings() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setDeviceId("dev0");
        tm.setDeviceId(1, "dev1");
        tm.setImei("imei0");
        tm.setImei(1, "imei1");
        tm.setSubscriberId("46000123");
        tm.setSimOperator("46000");
        tm.setNetworkOperator("46001");
        // The no-argument forms return the default values. The expected results tie slot -1 and
        // index 5 to the values set for slot 1.
        assertEquals("dev0", UserPolicyApi.getDeviceId(0));
        assertEquals("dev1", UserPolicyApi.getDeviceId(-1));
        assertEquals("imei0", UserPolicyApi.getImei());
        assertEquals("imei1", UserPolicyApi.getImei(5));
        assertEquals("46000123", UserPolicyApi.getSubscriberId());
        assertEquals("46000", UserPolicyApi.getSimOperator());
        assertEquals("46001", UserPolicyApi.getNetworkOperator());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
        Settings.Secure.putString(app.getContentResolver(), "other_key", "v");
        // A null resolver is accepted for ANDROID_ID and still yields the stored value, while
        // other keys are read through the resolver passed in.
        assertEquals("a1d", UserPolicyApi.getString(null, Settings.Secure.ANDROID_ID));
        assertEquals("v", UserPolicyApi.getString(app.getContentResolver(), "other_key"));
    }

    @Test
    public void wifiAndNetwork() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:00:00:aa:bb:cc");
        shadowOf(info).setSSID("home");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("02:00:00:aa:bb:cc", UserPolicyApi.getMacAddress());
        // The SSID comes back wrapped in double quotes although plain home was set.
        assertEquals("\"home\"", UserPolicyApi.getSSID());
        // 192.168.1.20 packs low byte first, as WifiInfo does
        assertEquals(192 | 168 << 8 | 1 << 16 | 20 << 24, UserPolicyApi.getIpAddress());
        // Only loopback is checked, because the other addresses depend on the machine running the
        // test.
        assertTrue(Collections.list(UserPolicyApi.getInetAddresses()).contains(InetAddress.getByName("127.0.0.1")));

        // Seeding the cache and marking its time now makes getHardwareAddress parse this string
        // instead of asking the system. Each colon-separated field is read as hex, so aa becomes
        // 170, stored as the byte -86, and 0b becomes 11.
        ServiceUtils.sCache.put("getHardwareAddress", "aa:0b");
        TimeMarkKV.markTime("getHardwareAddress");
        assertArrayEquals(new byte[]{-86, 11}, UserPolicyApi.getHardwareAddress());
        // a bad field leaves it and every later field 0
        ServiceUtils.sCache.put("getHardwareAddress", "aa:zz:01");
        // The mark set above is still fresh, so the newly seeded string is parsed: aa gives -86,
        // and zz fails, leaving both zz and 01 as zero.
        assertArrayEquals(new byte[]{-86, 0, 0}, UserPolicyApi.getHardwareAddress());
    }

    @Test
    public void sensorsAndLocation() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Clearing the returned list and asking again shows that later calls are not affected by
        // changes to a list handed out earlier.
        List<Sensor> sensors = UserPolicyApi.getSensorList(Sensor.TYPE_ACCELEROMETER);
        assertEquals(1, sensors.size());
        sensors.clear();
        assertEquals(1, UserPolicyApi.getSensorList(Sensor.TYPE_ACCELEROMETER).size());
        assertEquals(Sensor.TYPE_ACCELEROMETER, UserPolicyApi.getDefaultSensor(Sensor.TYPE_ACCELEROMETER).getType());
        assertTrue(UserPolicyApi.getSensorList(Sensor.TYPE_GYROSCOPE).isEmpty());
        // The wake-up variant gives null when no sensor of the type exists, just as the plain list
        // above is empty for the gyroscope.
        assertNull(UserPolicyApi.getDefaultSensor(Sensor.TYPE_GYROSCOPE, true));

        // Fine location is granted first so the last known location can be read; simulateLocation
        // then makes this the GPS provider's last fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(28.2);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        assertEquals(28.2, UserPolicyApi.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude(), 0);
        // A null provider gives null rather than an exception.
        assertNull(UserPolicyApi.getLastKnownLocation(null));
    }

    @Test
    public void serviceCacheKeepsValueTenMinutesAndSkipsEmpty() throws Exception {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // An empty operator is returned but not kept, so the very next call sees 46000 from the
        // shadow.
        tm.setSimOperator("");
        assertEquals("", UserPolicyApi.getSimOperator());
        tm.setSimOperator("46000");
        assertEquals("46000", UserPolicyApi.getSimOperator());
        tm.setSimOperator("46011");
        // Nine minutes old is still within the keep time, so the old 46000 is served although the
        // shadow now holds 46011.
        age(TimeMarkKV.class, "timeCache", "getSimOperator", 9 * 60 * 1000);
        assertEquals("46000", UserPolicyApi.getSimOperator());
        // At ten minutes or more the value is fetched again, and 46011 replaces it.
        age(TimeMarkKV.class, "timeCache", "getSimOperator", 10 * 60 * 1000);
        assertEquals("46011", UserPolicyApi.getSimOperator());
    }

    @Test
    public void processesAndPackages() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("a", 1, null)));
        // Rewinding the single process time mark forces a fresh query, whatever an earlier call
        // left cached.
        age(ProcessUtils.class, "lastTime", null, 10 * 60 * 1000);
        var procs = UserPolicyApi.getRunningAppProcesses();
        assertEquals("a", procs.get(0).processName);
        // Clearing the handed-out list does not empty what is cached: the next call, still inside
        // the window, returns process a even though the shadow now lists b.
        procs.clear();
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("b", 2, null)));
        assertEquals("a", UserPolicyApi.getRunningAppProcesses().get(0).processName);
        // Ten minutes on, the list is queried again and b appears.
        age(ProcessUtils.class, "lastTime", null, 10 * 60 * 1000);
        assertEquals("b", UserPolicyApi.getRunningAppProcesses().get(0).processName);

        // installed lists are kept for the process's life, as one shared list
        List<PackageInfo> pkgs = UserPolicyApi.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        // The test application's own package is among the installed ones.
        assertTrue(pkgs.stream().anyMatch(p -> p.packageName.equals("com.hnyl.bzzwy")));
        PackageInfo late = new PackageInfo();
        late.packageName = "com.example.late";
        shadowOf(app.getPackageManager()).installPackage(late);
        assertSame(pkgs, UserPolicyApi.getInstalledPackages(PackageManager.GET_PERMISSIONS));
        // The test application's manifest gives its own package the versionName 1.1.30.
        assertEquals("1.1.30", UserPolicyApi.getPackageInfo("com.hnyl.bzzwy", 0).versionName);
        // A null package name throws NameNotFoundException, whereas a null name for the launch
        // intent gives null.
        assertThrows(PackageManager.NameNotFoundException.class, () -> UserPolicyApi.getPackageInfo(null, 0));
        assertNull(UserPolicyApi.getLaunchIntentForPackage(null));
    }
}
