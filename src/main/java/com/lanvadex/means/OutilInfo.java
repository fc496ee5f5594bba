/*
 * Thin wrapper that returns the device id from DeviceIdHelper, repairing an abnormal stored id
 * first.
 */
package com.lanvadex.means;

import android.content.Context;

/**
 * 设备信息。
 */
public class OutilInfo {

    /** 设备标识：DeviceIdHelper 生成并保存的 id（异常时修复） */
    public String getZsandroidid(Context context) {
        return DeviceIdHelper.repairDeviceIdIfAbnormal(context);
    }
}
