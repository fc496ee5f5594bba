/*
 * Picks an ad package id from the first non-empty install channel reported by the Toutiao, GDT or
 * Kuaishou helper, in that order, and drops the first ten characters of it.
 */
package com.lanvadex.means;

import android.content.Context;

import com.velvolor.GdtUtil;
import com.kuaishou.KuaiShouUtil;
import com.ralvotix.TouTiaoUtil;

public class AdpkidUtil {
    /**
     * Static, so each new AdpkidUtil replaces the context used by every instance.
     */
    private static Context mContext = null;

    public AdpkidUtil(Context context) {
        mContext = context;
    }

    public String getAdPkid() {
        TouTiaoUtil touTiaoUtil = new TouTiaoUtil(mContext);
        GdtUtil gdtUtil = new GdtUtil(mContext);
        // Constructing KuaiShouUtil here also reloads its shared static properties and context.
        KuaiShouUtil kuaiShouUtil = new KuaiShouUtil(mContext);
        String channel = "";

        // 优先寻找头条渠道
        if (!touTiaoUtil.getChannel(mContext).isEmpty() && !touTiaoUtil.getChannel(mContext).equals("null") && !touTiaoUtil.getChannel(mContext).equals("bytedance_hume")) {
            channel = touTiaoUtil.getChannel(mContext);
            System.out.println("有头条分包===channel=" + channel);
        } else {
            System.out.println("没有头条分包===channel=" + touTiaoUtil.getChannel(mContext));

            // 寻找广点通渠道
            if (!gdtUtil.getChannel(mContext).isEmpty()) {
                channel = gdtUtil.getChannel(mContext);
                System.out.println("有广点通分包===channel=" + channel);
            } else {
                System.out.println("没有广点通分包===channel=" + gdtUtil.getChannel(mContext));

                // 寻找快手渠道
                if (!kuaiShouUtil.getChannel(mContext).isEmpty()) {
                    channel = kuaiShouUtil.getChannel(mContext);
                    System.out.println("有快手分包===channel=" + channel);
                } else {
                    System.out.println("没有快手分包===channel=" + kuaiShouUtil.getChannel(mContext));
                }
            }
        }

        // channel非空时处理
        if (!channel.isEmpty() || !channel.equals("")) {
            // 截取掉前10个字符
            channel = channel.substring(Math.min(10, channel.length()));
        }
        // For example, a 14-character channel keeps its last 4 characters. A channel of ten
        // characters or fewer, like an empty one, gives an empty result.
        System.out.println("截取后的adpkid: " + channel);
        return channel;
    }

}
