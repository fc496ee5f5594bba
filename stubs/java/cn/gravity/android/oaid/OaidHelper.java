// Stand-in for the Gravity Engine SDK's OAID helper (plain): no OAID service here; logs what it is given.
package cn.gravity.android.oaid;

import android.content.Context;
import android.util.Log;

public class OaidHelper {

    public static void setOaidCertStr(String certStr) {
        Log.i("OaidHelper", "setOaidCertStr " + certStr.length() + " chars");
    }

    public static void setOaid(Context context, String oaid) {
        Log.i("OaidHelper", "setOaid " + oaid);
    }

    public static void getOpenAdIdentifier(Context context) {
        Log.i("OaidHelper", "getOpenAdIdentifier: no OAID service");
    }
}
