// Stand-in for the repackaged support library's FragmentActivity (working replacement over the framework
// Activity).
package jaldalix.android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
