// Stand-in for the Gravity Engine SDK's initialize callback (plain, ad/analytics service).
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {

    void onFailed(String message, JSONObject extra);

    void onSuccess(JSONObject data, JSONObject extra);
}
