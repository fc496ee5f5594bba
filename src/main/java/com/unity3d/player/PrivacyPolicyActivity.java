/*
 * Launch activity that makes its window full screen and extends it into the short-edge cutout,
 * then asks SecurityGuard about proxies and VPNs. On a hit, SecurityGuard's exit dialog stays up
 * and the launch stops here. Otherwise MyActivity opens with no animation and this activity
 * finishes, so it does not stay on the back stack.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Trampoline activity: it sets full screen and cutout mode, then, unless a proxy or VPN is found,
 * opens MyActivity and finishes itself.
 */
public class PrivacyPolicyActivity extends Activity {

    TextView btnAgree;
    TextView btnCancel;
    TextView clickLook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.setFullScreen(this);
        allowDisplayCutout();

        checkSecurityAndRedirect();
    }

    private void checkSecurityAndRedirect() {
        // True means the exit dialog is showing. Returning leaves this activity under it until the
        // user exits.
        if(SecurityGuard.check(this,true)) {
            return;
        }
        redirectToMyActivity();
    }

    private void redirectToMyActivity() {
        Intent intent = new Intent(this, MyActivity.class);
        startActivity(intent);
        // Transitions are cleared both after startActivity and after finish, so neither the
        // opening nor the closing animation plays.
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }

    private void allowDisplayCutout() {
        // The cutout mode exists from API 28. Older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
    }
}
