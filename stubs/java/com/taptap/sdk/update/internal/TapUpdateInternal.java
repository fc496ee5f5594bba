// Stand-in for the TapTap update SDK (plain): the region it was set up for (1 global, else CN).
package com.taptap.sdk.update.internal;

public class TapUpdateInternal {
    public static int regionType;
}
