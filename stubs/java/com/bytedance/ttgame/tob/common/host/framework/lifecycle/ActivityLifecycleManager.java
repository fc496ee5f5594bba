// Stand-in for the game host SDK's activity lifecycle tracker (small replacement): follows the app's
// activities through ActivityLifecycleCallbacks; the top activity is the newest resumed one still resumed.
package com.bytedance.ttgame.tob.common.host.framework.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();

    private final List<Activity> resumed = new ArrayList<>();
    private Application application;

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Application app) {
        if (application == app) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        resumed.clear();
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    public synchronized Activity getTopActivity() {
        return resumed.isEmpty() ? null : resumed.get(resumed.size() - 1);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        resumed.remove(activity);
        resumed.add(activity);
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        resumed.remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
