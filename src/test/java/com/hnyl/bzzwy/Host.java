/*
 * Plays the Android system's part for the app under Robolectric and drives the app from a text
 * script, printing each event as one line on out. start opens the LAUNCHER activity, and run feeds
 * each script line to exec, which runs one command (call, type, click, navigate, back, screen,
 * shot or wait). exec then calls settle, which idles the main looper and acts on the activities,
 * services, binds, jobs, dialogs and toasts the app asked for, repeating until nothing new
 * happens. The activity stack, service and job controllers, shown dialogs and any pending
 * permission request are shared by all commands. A pending request takes over back, click and
 * screen until it is answered.
 */
package com.hnyl.bzzwy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Android host's part under Robolectric: launches the LAUNCHER activity, follows started activities
 * and services, bound services (Robolectric binds them for real: robolectric.bindRealServices) and
 * scheduled jobs, fails activity intents nothing installed answers, answers permission requests like the
 * system's dialog, reports what the app shows, and runs the commands Unity's scripts would (see README
 * "Run it").
 */
public class Host {
    /**
     * While a permission request is pending, click takes these two names as the system dialog's
     * buttons instead of view ids.
     */
    public static final String ALLOW = "permission_allow_button", DENY = "permission_deny_button";
    /**
     * The action and extras of the permission request intent the app starts. answer sends the
     * names and results back under the same extra keys.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS",
            EXTRA_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
            EXTRA_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activity controllers from bottom to top; the last one is the top activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Started services by class name. A second start reuses the controller instead of creating the
     * service again.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Connections already seen among Robolectric's bound records, each with its service's class
     * name, so new binds and unbinds can be found on each pass.
     */
    private final Map<ServiceConnection, String> bound = new HashMap<>();
    /**
     * Keyed by identity, because the scheduler's pending JobInfo objects are compared with ==. A
     * job scheduled anew under the same id is a different object, so the running one counts as no
     * longer pending.
     */
    private final Map<JobInfo, ServiceController<? extends JobService>> jobs = new IdentityHashMap<>();
    /**
     * Dialogs reported as shown and still showing, in the order they were found; the last is the
     * top window.
     */
    private final List<Dialog> dialogs = new ArrayList<>();
    /**
     * Denials per permission. Two or more means the permission is denied for good, and a later
     * request for it is answered at once.
     */
    private final Map<String, Integer> denials = new HashMap<>();
    /**
     * The pending permission request and the activity that made it; asking is null when no request
     * is pending.
     */
    private Intent asking;
    private Activity asker;
    /**
     * How many shown toasts have already been printed.
     */
    private int toasts;
    /**
     * The last non-void result of call. A later call can use it as its owner or as an argument by
     * the word "it".
     */
    private Object it;

    public Host(PrintStream out) {
        this.out = out;
        // As on a device, an activity intent that nothing installed answers throws ActivityNotFoundException;
        // the system's pages that the app opens answer: its details in the settings, the permission dialog
        shadowOf(app).checkActivities(true);
        // The details page resolves only for data with the "package" scheme.
        installed(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"),
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package");
        installed(new ComponentName(app.getPackageManager().getPermissionControllerPackageName(),
                "com.android.permissioncontroller.permission.ui.GrantPermissionsActivity"), REQUEST_PERMISSIONS, null);
    }

    private void installed(ComponentName activity, String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        // The activity is added before its filter, since the filter is attached to that entry.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** Launches the manifest's LAUNCHER activity and follows what it starts. */
    public void start() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolved within the app's own package, so it finds the manifest's LAUNCHER activity.
        ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(info.packageName, info.name);
        out.println("activity started " + info.name);
        // settle right away, so whatever the first activity starts while it is created is followed
        // before the script's first line runs.
        open(main);
        settle();
    }

    /** Runs each line until end of input. */
    public void run(BufferedReader in) throws Exception {
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                exec(line);
            } catch (Throwable t) {
                // call invokes methods by reflection, which wraps the app's exception, so it is
                // unwrapped for the printed error. settle then still runs what the failed line
                // left queued, and the script goes on.
                if (t instanceof InvocationTargetException) t = t.getCause();
                out.println("error " + t);
                settle();
            }
        }
    }

    public void exec(String line) throws Exception {
        // At most three parts, so type keeps spaces in its text: "type name a b" gives ["type",
        // "name", "a b"].
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            // call takes the rest of the line, not the split words, because its arguments may hold
            // spaces. "call" is four characters, and the line is already trimmed.
            case "call": call(line.substring(4).trim()); break;
            case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "click": click(w[1]); break;
            case "navigate": navigate(w[1]); break;
            case "back":
                // Back while the permission dialog is pending denies it, as back on the system's
                // dialog would.
                if (asking != null) {
                    answer(false);
                } else {
                    // Both key down and key up are sent, because Android acts on back when the key
                    // comes up after a tracked down.
                    root().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    root().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "screen": screen(); break;
            case "shot": shot(w[1]); break;
            case "wait": waitFor(Long.parseLong(w[1])); break;
            default: throw new IllegalArgumentException("unknown command " + w[0]);
        }
        settle();
    }

    public Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity");
        return stack.get(stack.size() - 1).get();
    }

    /** Lets ms of clock time pass, for the main looper's clock and for background threads alike. */
    public void waitFor(long ms) throws InterruptedException {
        // Runs in 20 ms slices: 50 gives 20, 20, then 10. Each slice sleeps in real time so
        // background threads move on, advances the looper clock by the same amount, and settles.
        for (long left = ms; left > 0; left -= 20) {
            long step = Math.min(20, left);
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
    }

    // ---- call ----

    private void call(String rest) throws Exception {
        // "call Owner.method args" splits at the first space and at the last dot of the target.
        // Owner "activity" calls the top activity's instance methods, and "it" calls those of the
        // last result. Any other owner is a class with static methods; a name without dots is
        // taken from com.unity3d.player, so "UnityPlayer" becomes com.unity3d.player.UnityPlayer.
        int sp = rest.indexOf(' ');
        String target = sp < 0 ? rest : rest.substring(0, sp), args = sp < 0 ? "" : rest.substring(sp + 1).trim();
        int dot = target.lastIndexOf('.');
        String owner = target.substring(0, dot), name = target.substring(dot + 1);
        Object self = owner.equals("activity") ? top() : owner.equals("it") ? it : null;
        Class<?> cls = self != null ? self.getClass()
                : Class.forName(owner.contains(".") ? owner : "com.unity3d.player." + owner);
        for (Method m : cls.getMethods()) {
            // Instance methods match only when there is a receiver, and static ones only when
            // there is none. The first public method, inherited ones included, whose parameters
            // accept the arguments is invoked, so among overloads the order of getMethods decides.
            if (!m.getName().equals(name) || (self == null) != Modifier.isStatic(m.getModifiers())) continue;
            Object[] values = convert(m.getParameterTypes(), args);
            if (values == null) continue;
            Object r = m.invoke(self, values);
            // A void method leaves it as it was.
            if (m.getReturnType() != void.class) {
                it = r;
                out.println("return " + r);
            }
            return;
        }
        throw new NoSuchMethodException(target + " taking " + (args.isEmpty() ? "no arguments" : args));
    }

    /** Splits on spaces; the last parameter takes the rest of the line (so JSON may hold spaces). */
    private Object[] convert(Class<?>[] types, String args) {
        // The split is limited to the parameter count, so the last argument keeps its spaces.
        // Empty args match only a method with no parameters, and a word-count mismatch returns
        // null so call tries the next method.
        String[] w = args.isEmpty() ? new String[0] : args.split("\\s+", types.length);
        if (w.length != types.length) return null;
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            String s = w[i];
            try {
                // The words "activity", "it" and "null" are checked first, so a String parameter
                // given "null" gets null, not that text. Booleans must be exactly "true" or
                // "false". A failed number parse also returns null, letting another overload
                // match.
                if (s.equals("activity") && t.isInstance(top())) values[i] = top();
                else if (s.equals("it") && (it == null || t.isInstance(it))) values[i] = it;
                else if (s.equals("null") && !t.isPrimitive()) values[i] = null;
                else if (t == String.class || t == CharSequence.class || t == Object.class) values[i] = s;
                else if (t == int.class || t == Integer.class) values[i] = Integer.parseInt(s);
                else if (t == long.class || t == Long.class) values[i] = Long.parseLong(s);
                else if (t == double.class || t == Double.class) values[i] = Double.parseDouble(s);
                else if (t == float.class || t == Float.class) values[i] = Float.parseFloat(s);
                else if ((t == boolean.class || t == Boolean.class) && s.matches("true|false")) values[i] = Boolean.parseBoolean(s);
                else return null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return values;
    }

    // ---- windows ----

    private Dialog topDialog() {
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    private View root() {
        // The top dialog's window if one is showing, else the top activity's.
        return topDialog() != null ? topDialog().getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** On the top window, else on a window the app added through the window manager (the floating button's). */
    private View find(String id) {
        View v = find(root(), id);
        // Windows the app added through the window manager are searched newest first. Hidden ones
        // and DecorViews, which belong to dialog and activity windows, are skipped.
        List<View> added = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        for (int k = added.size() - 1; v == null && k >= 0; k--) {
            View w = added.get(k);
            if (w.isShown() && !w.getClass().getSimpleName().equals("DecorView")) v = find(w, id);
        }
        if (v == null) throw new IllegalArgumentException("no view " + id + " on the top window");
        return v;
    }

    /** A view by its id's entry name, one without an id by its class's simple name. */
    private View find(View v, String id) {
        // A view with an id matches on its resource entry name, and one without on its class's
        // simple name. If the entry lookup fails it gives null, which never matches. Children are
        // searched depth first, and the first match wins.
        if (id.equals(v.getId() != View.NO_ID ? entry(v.getId()) : v.getClass().getSimpleName())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    private String entry(int id) {
        try {
            // An id with no resource entry makes this throw, so null is returned instead.
            return app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return null;
        }
    }

    private void click(String id) {
        // ALLOW and DENY answer the request only while one is pending; otherwise they are looked
        // up as ordinary view ids.
        if (asking != null && (id.equals(ALLOW) || id.equals(DENY))) {
            answer(id.equals(ALLOW));
        } else {
            find(id).performClick();
        }
    }

    /**
     * The page in the top window's WebView goes to url, as a link or the page's script would: the WebView's
     * client is asked first, and the url loads only if the client does not take it.
     */
    private void navigate(String url) {
        WebView web = webView(root());
        if (web == null) throw new IllegalArgumentException("no web view on the top window");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Built as a main-frame GET with a user gesture and no redirect, as a link click on the
        // page would be.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // With no client set, the url always loads.
        if (client == null || !client.shouldOverrideUrlLoading(web, request)) web.loadUrl(url);
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        // Depth-first search; the first WebView found in child order is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    private void screen() {
        // A pending permission request covers the screen, so only it and its two buttons are
        // listed.
        if (asking != null) {
            out.println("screen permission request " + Arrays.toString(names(asking))
                    + " [" + ALLOW + "] [" + DENY + "]");
            return;
        }
        out.println("screen " + (topDialog() != null ? topDialog() : top()).getClass().getName());
        texts(root());
    }

    private void texts(View v) {
        // A hidden view is skipped with all its children.
        if (!v.isShown()) return;
        // A view with an id is tagged with its entry name in brackets, so a tagged TextView is
        // listed even with empty text.
        String id = v.getId() != View.NO_ID && entry(v.getId()) != null ? "[" + entry(v.getId()) + "] " : "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString();
            // An empty EditText shows its hint in angle brackets.
            if (s.isEmpty() && v instanceof EditText && t.getHint() != null) s = "<" + t.getHint() + ">";
            if (!s.isEmpty() || !id.isEmpty()) out.println("  " + id + s);
        } else if (v instanceof WebView) {
            // A WebView is listed by its last loaded url, and its children are not walked.
            out.println("  " + id + "web " + shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }

    private void shot(String file) throws Exception {
        View v = root();
        // A root that was never laid out would give a bitmap with a zero side. So it is measured
        // with the display size as the most it may take, and laid out at the origin.
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // A white fill first, so transparent parts of the window come out white in the PNG.
        c.drawColor(Color.WHITE);
        v.draw(c);
        try (FileOutputStream f = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        out.println("shot " + file + " " + b.getWidth() + "x" + b.getHeight());
    }

    // ---- the system's part ----

    /** Runs the main looper and follows what the app asked of the system, until nothing more happens. */
    public void settle() {
        // The looper is idled before each round, because work it runs may start more activities,
        // services or jobs, whose callbacks may post more. The non-short-circuit | runs all three
        // handlers on every round. The loop ends after the first round in which none of them found
        // work.
        for (boolean more = true; more; ) {
            shadowOf(Looper.getMainLooper()).idle();
            more = activities() | services() | jobs();
            dialogsAndToasts();
        }
    }

    private boolean activities() {
        boolean more = false;
        // A permission request is not opened as an activity; ask handles it.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; more = true) {
            if (REQUEST_PERMISSIONS.equals(i.getAction())) {
                ask(i);
                continue;
            }
            // An intent without a component is printed by action and data. open then ignores it if
            // it resolves outside the app, such as the settings details page.
            out.println("activity started " + (i.getComponent() != null ? i.getComponent().getClassName()
                    : i.getAction() + " " + i.getDataString()));
            open(i);
        }
        // Every activity but the top one is stopped; a finished one is destroyed, and the one under a
        // finished top comes back.
        boolean topGone = !stack.isEmpty() && top().isFinishing();
        for (int k = stack.size() - 1; k >= 0; k--) {
            ActivityController<? extends Activity> c = stack.get(k);
            if (!c.get().isFinishing()) continue;
            // Only the top one is paused and stopped here; the others were stopped when they were
            // covered.
            if (k == stack.size() - 1) c.pause().stop();
            stack.remove(k).destroy();
            out.println("activity finished " + c.get().getClass().getName());
            more = true;
        }
        if (topGone && stack.isEmpty()) out.println("app closed");
        else if (topGone) stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
        return more;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        // Intents that resolve to no activity, or to an activity of another package, are only
        // reported, not opened.
        if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) return;
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (int k = 0; k < stack.size(); k++) {
            ActivityController<? extends Activity> t = stack.get(k);
            // A singleTask activity already on the stack gets the intent again instead of a new
            // instance. If it is on top, it is just paused, given the intent and resumed.
            // Otherwise the top is paused, the target comes back, the old top is stopped, and
            // everything above the target is destroyed.
            if (ri.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    && t.get().getClass().getName().equals(ri.activityInfo.name)) {
                if (t == below) {
                    t.pause().newIntent(intent).resume();
                    return;
                }
                below.pause();
                t.newIntent(intent).restart().resume();
                below.stop();
                while (stack.size() > k + 1) stack.remove(stack.size() - 1).destroy();
                return;
            }
        }
        if (below != null) below.pause();
        // an alias (wxapi.WXEntryActivity) starts its target activity
        String name = ri.activityInfo.targetActivity != null ? ri.activityInfo.targetActivity : ri.activityInfo.name;
        // setup brings the new activity up to resumed before the one below is stopped, the same
        // order as on a device.
        stack.add(Robolectric.buildActivity((Class<? extends Activity>) load(name), intent).setup());
        if (below != null) below.stop();
    }

    @SuppressWarnings("unchecked")
    private boolean services() {
        boolean more = false;
        // Robolectric binds for real and lists each bind among the started services: those are told apart
        // by the connections it has bound since
        Object real = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Map<ServiceConnection, Object> records = ReflectionHelpers.getField(real, "recordsByConnection");
        List<String> binds = new ArrayList<>();
        // Connections not yet in bound are the binds made since the last pass.
        for (Map.Entry<ServiceConnection, Object> e : records.entrySet()) {
            if (bound.containsKey(e.getKey())) continue;
            String name = ((ComponentName) ReflectionHelpers.getField(e.getValue(), "component")).getClassName();
            bound.put(e.getKey(), name);
            binds.add(name);
        }
        // A connection that has left Robolectric's records has been unbound.
        for (ServiceConnection c : new ArrayList<>(bound.keySet())) {
            if (!records.containsKey(c)) out.println("service unbound " + bound.remove(c));
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; more = true) {
            String name = i.getComponent().getClassName();
            // Each new bind also appears once among the started services, so a started intent for
            // a just-bound class is used up as that bind's line and not started again.
            if (binds.remove(name)) {
                out.println("service bound " + name);
                continue;
            }
            out.println("service started " + name);
            ServiceController<? extends Service> c = services.get(name);
            // startCommand passes 0 as the flags and 1 as the start id on every start.
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) load(name), i).create();
                services.put(name, c);
            }
            c.withIntent(i).startCommand(0, 1);
        }
        // A stop for a service that is not running prints nothing, since stopService finds no
        // controller.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; more = true) {
            stopService(i.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            // Services that called stopSelf are destroyed just like those stopped from outside.
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopService(name);
                more = true;
            }
        }
        return more;
    }

    /**
     * Scheduled jobs run at once, as the system runs them: a job is done when onStartJob answers false or
     * the job calls jobFinished; one the app cancels or schedules anew while it runs is stopped (onStopJob).
     * A job's service lives while its job runs.
     */
    @SuppressWarnings("unchecked")
    private boolean jobs() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        List<JobInfo> pending = scheduler.getAllPendingJobs();
        boolean more = false;
        for (JobInfo job : new ArrayList<>(jobs.keySet())) {
            boolean finished = shadowOf(jobs.get(job).get()).getIsJobFinished();
            // A running job ends as finished if it called jobFinished. It ends as stopped if the
            // scheduler no longer holds its exact JobInfo, because it was cancelled or scheduled
            // anew.
            if (finished || pending.stream().noneMatch(p -> p == job)) {
                endJob(scheduler, job, finished);
                more = true;
            }
        }
        // A pending job not yet running starts on this pass with a service of its own.
        for (JobInfo job : pending) {
            if (jobs.containsKey(job)) continue;
            out.println("job started " + job.getService().getClassName());
            jobs.put(job, Robolectric.buildService((Class<? extends JobService>) load(job.getService().getClassName())).create());
            // onStartJob answering false means the job's work is done at once.
            if (!jobs.get(job).get().onStartJob(params(job))) endJob(scheduler, job, true);
            more = true;
        }
        return more;
    }

    private void endJob(JobScheduler scheduler, JobInfo job, boolean finished) {
        ServiceController<? extends JobService> c = jobs.remove(job);
        // A stopped job gets onStopJob. A finished one still pending as the same object is
        // cancelled, or the next pass would start it again.
        if (!finished) c.get().onStopJob(params(job));
        else if (scheduler.getPendingJob(job.getId()) == job) scheduler.cancel(job.getId());
        c.destroy();
        out.println("job " + (finished ? "finished " : "stopped ") + job.getService().getClassName());
    }

    private static JobParameters params(JobInfo job) {
        // Only the job id and the two extras are filled in; every other parameter is null, 0 or
        // false.
        return new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0,
                false, false, false, null, null, null);
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class " + name, e);
        }
    }

    private void stopService(String name) {
        ServiceController<? extends Service> c = services.remove(name);
        if (c != null) {
            c.destroy();
            out.println("service stopped " + name);
        }
    }

    private void dialogsAndToasts() {
        // A newly showing dialog is added on top; any tracked dialog that stopped showing is
        // removed and reported.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !dialogs.contains(d)) {
                dialogs.add(d);
                out.println("dialog shown " + d.getClass().getName());
            }
        }
        for (Dialog d : new ArrayList<>(dialogs)) {
            if (!d.isShowing()) {
                dialogs.remove(d);
                out.println("dialog dismissed " + d.getClass().getName());
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        // toasts counts the ones already printed, so each toast is printed once.
        for (; toasts < shown.size(); toasts++) out.println("toast " + toastText(shown.get(toasts)));
    }

    private static String toastText(Toast t) {
        try {
            // The toast's text is read from ShadowToast's private field. If that fails or is null,
            // the text of the toast's view is used instead.
            Field f = ShadowToast.class.getDeclaredField("text");
            f.setAccessible(true);
            Object s = f.get(shadowOf(t));
            if (s != null) return s.toString();
        } catch (ReflectiveOperationException ignored) {
        }
        View v = t.getView();
        return v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(v);
    }

    /**
     * A permission request shows the system's dialog unless every permission is granted or denied for good
     * (a second denial, as Android 11 does); a first denial makes the app's rationale show. The answer goes
     * back as the system's permission activity answers.
     */
    private void ask(Intent request) {
        asking = request;
        // The answer goes back to the activity that was on top when the request came in, even if
        // another is on top by then.
        asker = top();
        boolean settled = true;
        for (String p : names(request)) {
            // The request needs no dialog only when every permission is granted or denied at least
            // twice.
            settled &= asker.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED || denials.getOrDefault(p, 0) >= 2;
        }
        if (settled) {
            answer(null);
        } else {
            // The system's dialog covers the activity, so the top activity is paused until answer
            // resumes it.
            stack.get(stack.size() - 1).pause();
            out.println("dialog shown permission request " + Arrays.toString(names(request)));
        }
    }

    private void answer(Boolean allow) {
        Intent request = asking;
        asking = null;
        String[] names = names(request);
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            // With allow null, from a request needing no dialog, nothing is granted or counted. A
            // denial adds to the count, and the rationale is shown only while it is below two. So
            // a first denial shows the rationale, and a second makes it false and settles later
            // requests.
            if (Boolean.TRUE.equals(allow)) shadowOf(app).grantPermissions(names[i]);
            if (Boolean.FALSE.equals(allow)) {
                denials.merge(names[i], 1, Integer::sum);
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], denials.get(names[i]) < 2);
            }
            // Each result is read from the real state, so a permission already granted still
            // reports granted in a denied request.
            results[i] = asker.checkSelfPermission(names[i]);
        }
        if (allow != null) out.println("dialog dismissed permission request " + Arrays.toString(names));
        // The names and results go back as the result of the request intent, the way the system's
        // permission activity answers.
        shadowOf(asker).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_NAMES, names)
                .putExtra(EXTRA_RESULTS, results));
        // Resumes only what ask paused; a request answered without a dialog never paused anything.
        if (allow != null) stack.get(stack.size() - 1).resume();
    }

    private static String[] names(Intent request) {
        return request.getStringArrayExtra(EXTRA_NAMES);
    }
}
