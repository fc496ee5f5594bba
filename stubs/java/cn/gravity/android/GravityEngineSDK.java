// Stand-in for the Gravity Engine SDK (plain, ad/analytics service): no server here; initialize
// succeeds at once with a client id made locally, and every event is logged.
package cn.gravity.android;

import android.util.Log;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class GravityEngineSDK {

    public enum AutoTrackEventType { APP_START, APP_END, APP_INSTALL, APP_CRASH, APP_VIEW_SCREEN, APP_CLICK }

    private static final String TAG = "GravityEngineSDK";
    private String clientId = "";

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        Log.i(TAG, "setupAndStart " + config.accessToken);
        return new GravityEngineSDK();
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        Log.i(TAG, "enableAutoTrack " + types);
    }

    public void initialize(String accessToken, String clientId, String name, String channel,
                           InitializeCallback callback, boolean isActivityLaunch) {
        Log.i(TAG, "initialize " + name + " channel=" + channel);
        this.clientId = clientId.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : clientId;
        callback.onSuccess(new JSONObject(), new JSONObject());
    }

    public String getCurrentClientId() {
        return clientId;
    }

    public void trackRegisterEvent() {
        Log.i(TAG, "register");
    }

    public void trackPayEvent(int amount, String currency, String orderId, String itemName, String payMethod) {
        Log.i(TAG, "pay " + amount + currency + " " + orderId + " " + itemName + " " + payMethod);
    }

    public void trackAdShowEvent(String placementId, String sdkPlacementId, String adnName, String adType,
                                 String renderType, float ecpm) {
        Log.i(TAG, "adShow " + placementId + " " + adnName + " " + adType + " " + ecpm);
    }

    public void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties);
    }

    public void setSuperProperties(JSONObject properties) {
        Log.i(TAG, "superProperties " + properties);
    }

    public void user_uniqAppend(JSONObject properties) {
        Log.i(TAG, "user_uniqAppend " + properties);
    }
}
