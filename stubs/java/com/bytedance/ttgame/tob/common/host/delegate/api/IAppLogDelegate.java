// Stand-in for the game host SDK's app-log delegate interface (small replacement): the host fills in the
// common log parameters and receives the SDK's events.
package com.bytedance.ttgame.tob.common.host.delegate.api;

import android.content.Context;

import com.bytedance.applog.Level;

import org.json.JSONObject;

import java.util.Map;

public interface IAppLogDelegate {

    void putCommonParams(Context context, Map<String, String> params, boolean forceUpdate, Level level);

    void onEventV3(String event, JSONObject params);
}
