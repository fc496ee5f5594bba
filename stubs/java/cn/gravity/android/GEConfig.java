// Stand-in for the Gravity Engine SDK's settings (plain, ad/analytics service): the access token.
package cn.gravity.android;

import android.content.Context;

public class GEConfig {

    final String accessToken;

    private GEConfig(String accessToken) {
        this.accessToken = accessToken;
    }

    public static GEConfig getInstance(Context context, String accessToken) {
        return new GEConfig(accessToken);
    }

    public void enableAndroidId(boolean enable) {
    }

    public void enableOAID(boolean enable) {
    }

    public void enableIMEI(boolean enable) {
    }

    public void enableMAC(boolean enable) {
    }
}
