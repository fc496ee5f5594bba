/*
 * Memoizes package manager lookups in four static maps, so repeated queries return the stored
 * result instead of asking the system again. The two list lookups key on the flags value, the
 * single-package lookup keys on the package name joined with the flags, and the launch-intent
 * lookup keys on the package name alone. Entries are never removed, so a result stays as first
 * fetched until the process ends.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppPackageUtils {
	/**
	 * Keyed by flags; a stored empty list counts as a miss, so an empty result is fetched again on
	 * the next call.
	 */
	private static HashMap<Integer, List<PackageInfo>> pkgCaches = new HashMap<>();
	private static HashMap<Integer, List<ApplicationInfo>> appInfosCaches = new HashMap<>();
	private static HashMap<String, PackageInfo> pkgInfoCaches = new HashMap<>();
	private static HashMap<String, Intent> launchIntentCaches = new HashMap<>();

	public static List<PackageInfo> getPackageInfos(Context context, int flags) {
		//如果有缓存优先返回缓存
		if (pkgCaches.containsKey(flags) && pkgCaches.get(flags) != null && pkgCaches.get(flags).size() > 0)
			return pkgCaches.get(flags);
		try {
			List<PackageInfo> list = context.getPackageManager().getInstalledPackages(flags);
			// Copies the returned list into a new ArrayList before storing it.
			list = new ArrayList<>(list);
			pkgCaches.put(flags, list);
			return list;
		} catch (Throwable e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	public static List<ApplicationInfo> getApplicationInfos(Context context, int flags) {
		//如果有缓存优先返回缓存
		if (appInfosCaches.containsKey(flags) && appInfosCaches.get(flags) != null && appInfosCaches.get(flags).size() > 0)
			return appInfosCaches.get(flags);
		try {
			List<ApplicationInfo> list = context.getPackageManager().getInstalledApplications(flags);
			list = new ArrayList<>(list);
			appInfosCaches.put(flags, list);
			return list;
		} catch (Throwable e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	public static PackageInfo getPackageInfo(Context context, String packageName, int flags) throws PackageManager.NameNotFoundException {
		//如果有缓存优先返回缓存
		String key = packageName + flags;
		if (pkgInfoCaches.containsKey(key) && pkgInfoCaches.get(key) != null)
			return pkgInfoCaches.get(key);
		// Unlike the list methods, a NameNotFoundException propagates to the caller and nothing is
		// stored.
		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, flags);
		pkgInfoCaches.put(key, info);
		return info;
	}

	public static Intent getLaunchIntentForPackage(Context context, String packageName) {
		try {
			// A cached intent is returned only when non-null; any throwable from the lookup yields
			// null.
			if (launchIntentCaches.containsKey(packageName) && launchIntentCaches.get(packageName) != null) {
				return launchIntentCaches.get(packageName);
			}
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			launchIntentCaches.put(packageName, intent);
			return intent;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

}
