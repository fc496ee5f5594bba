// Stand-in for the TapTap SDK kit (plain): the application context the TapTap SDK keeps once initialised.
package com.taptap.sdk.kit.internal;

import android.content.Context;

public class TapTapKit {
    public static Context context;
}
