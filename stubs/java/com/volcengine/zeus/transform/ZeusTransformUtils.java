// Stand-in for Zeus's transform helpers (small replacement): finds the activity behind an activity,
// a context wrapper, a view or a framework fragment.
package com.volcengine.zeus.transform;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContextWrapper;
import android.view.View;

public class ZeusTransformUtils {

    public static Object _getActivity(Object object, String pluginPkgName) {
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        }
        if (object instanceof View) {
            object = ((View) object).getContext();
        }
        while (object instanceof ContextWrapper) {
            if (object instanceof Activity) {
                return object;
            }
            object = ((ContextWrapper) object).getBaseContext();
        }
        return null;
    }
}
