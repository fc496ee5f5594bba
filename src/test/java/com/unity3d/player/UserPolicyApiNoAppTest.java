/*
 * Calls UserPolicyApi on a plain JVM, where each query answers null, 0 or an empty collection.
 * getPackageInfo is the one that signals the lack by throwing
 * PackageManager.NameNotFoundException.
 */
package com.unity3d.player;

import static org.junit.Assert.*;

import android.content.pm.*;

import org.junit.Test;

/** Plain JVM, no Robolectric: there is no Application, so nothing asks the system. */
public class UserPolicyApiNoAppTest {
    @Test
    public void answersNothingWithoutApplication() {
        assertNull(UserPolicyApi.getDeviceId());
        assertNull(UserPolicyApi.getImei(1));
        assertNull(UserPolicyApi.getString(null, "android_id"));
        assertEquals(0, UserPolicyApi.getIpAddress());
        assertTrue(UserPolicyApi.getSensorList(1).isEmpty());
        assertTrue(UserPolicyApi.getRunningAppProcesses().isEmpty());
        assertTrue(UserPolicyApi.getInstalledPackages(0).isEmpty());
        assertNull(UserPolicyApi.getLaunchIntentForPackage("com.hnyl.bzzwy"));
        assertNull(UserPolicyApi.getLastKnownLocation("gps"));
        assertThrows(PackageManager.NameNotFoundException.class, () -> UserPolicyApi.getPackageInfo("com.hnyl.bzzwy", 0));
    }
}
