// Stand-in for the Ocean Engine (Bytedance ads) convert SDK (plain, ad service): logs its start and settings.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

public class BDConvert {

    public static final BDConvert INSTANCE = new BDConvert();

    public void init(Context context, BDConvertConfig config, Activity activity) {
        Log.i("BDConvert", "init " + activity.getClass().getName() + " " + config);
    }
}
