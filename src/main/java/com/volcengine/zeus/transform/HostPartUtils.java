/*
 * Holds the FragmentActivity class in a lazily built singleton, and casts activities looked up by
 * ZeusTransformUtils to that type. The holder class loads on its first use, which creates the
 * single instance.
 */
package com.volcengine.zeus.transform;

import jaldalix.android.support.v4.app.FragmentActivity;

public class HostPartUtils {

    public static final class InstanceHolder {
        private static final HostPartUtils INSTANCE = new HostPartUtils();
    }

    public HostPartUtils() {
        // Any Throwable from loading the class is swallowed, which leaves fragmentActivityClazz
        // null, so getFragmentActivityClass may return null.
        try {
            this.fragmentActivityClazz = FragmentActivity.class;
        } catch (Throwable th) {
        }
    }

    public static final Class getFragmentActivityClass() {
        return InstanceHolder.INSTANCE.fragmentActivityClazz;
    }

    private Class fragmentActivityClazz;

    /**
     * The cast throws ClassCastException if _getActivity returns anything other than a
     * FragmentActivity or null.
     */
    public static FragmentActivity getFragmentActivity(Object object, String name) {
        return (FragmentActivity) ZeusTransformUtils._getActivity(object, name);
    }
}
