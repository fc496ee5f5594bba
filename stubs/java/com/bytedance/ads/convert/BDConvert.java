// Stand-in for the Ocean Engine (Bytedance ads) convert SDK (plain, ad service): logs its start.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BDConvert {

    public static final BDConvert INSTANCE = new BDConvert();

    public void init(Context context, Activity activity) {
        Log.i("BDConvert", "init " + activity.getClass().getName());
    }
}
