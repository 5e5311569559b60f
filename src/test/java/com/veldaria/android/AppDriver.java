package com.veldaria.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.app.App;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host: plays the part of Android's activity manager under Robolectric. It launches the
 * manifest's launcher activity, lets the main looper run, starts each activity that the app starts
 * and keeps them in a back stack. Intents for other apps (browser, dialer, ...) are kept in
 * {@link #external}. As a test rule it starts each test on the stand-in server's seed data and
 * ends it as the app's process would end.
 */
public class AppDriver implements TestRule {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> external = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                resetServer();
                try {
                    test.evaluate();
                } finally {
                    end();
                }
            }
        };
    }

    /**
     * Stops the unnamed threads that the app (or the test) started and lets the answers in flight
     * land, while the test's application still exists. What such work posts after the test would
     * run in the next test's set-up, before Robolectric has an application, and fail that test.
     */
    private void end() {
        OkHttpClient http = (OkHttpClient) ApiClient.getClient().callFactory();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        boolean busy;
        do {
            busy = http.dispatcher().runningCallsCount() > 0 || tasks.getActiveCount() > 0;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t != Thread.currentThread() && t.getName().matches("Thread-\\d+")) {
                    t.interrupt();
                    busy = true;
                }
            }
            pump(50);
        } while (busy && System.currentTimeMillis() < end);
    }

    /** Reloads the stand-in server's state from its data file. */
    private static void resetServer() {
        http("POST", "http://api.example/__reset");
    }

    public static String http(String method, String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            c.setInstanceFollowRedirects(false);
            if (method.equals("POST")) {
                c.setDoOutput(true);
                c.getOutputStream().close();
            }
            String location = c.getHeaderField("Location");
            byte[] body = (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
            return location != null ? location : new String(body, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs in as the stand-in server's seed account (09120000001), as a stored sign-in would. */
    public static void signInSeedAccount() {
        App.session.setToken("seed-token-1");
        App.session.setUserName("9120000001");
    }

    /** The code that the stand-in server printed in place of an SMS to this mobile. */
    public static String smsCode(String mobile) throws Exception {
        String code = null;
        Matcher m = Pattern.compile("SMS " + mobile + " (\\d{6})")
                .matcher(new String(Files.readAllBytes(Paths.get("stubs/server/run/server.log")), "UTF-8"));
        while (m.find()) code = m.group(1);
        return code;
    }

    /** Starts the launcher activity, as a tap on the app's icon does. */
    public Activity start() {
        // No browser with a Custom Tabs service is installed on this host.
        shadowOf(app()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return launch(launch);
    }

    public Activity launch(Intent intent) {
        deliver(intent);
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for a while (its clock too), with the real threads running beside it. */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds (or fails after 20 s). */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; on " + describe());
            }
            pump(60);
        }
    }

    public <T extends Activity> T waitForActivity(Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> cls.isInstance(top()));
        return cls.cast(top());
    }

    /** Pumps until nothing more is started for a moment, then returns the top activity. */
    public Activity settle() {
        pump(600);
        return top();
    }

    private void follow() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            deliver(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                c.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            android.content.pm.ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null && ri.activityInfo.packageName.equals(app().getPackageName())) {
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        if (cn == null || !cn.getPackageName().equals(app().getPackageName())) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().getClass() == cls && !c.get().isFinishing() && reusesInstance(cn, intent)) {
                // singleTask / singleTop: the activities above it close and it gets onNewIntent.
                while (stack.size() - 1 > i) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                if (top() != c.get()) c.pause();
                c.newIntent(intent);
                c.resume();
                return;
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        intent.setComponent(cn);
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private static boolean reusesInstance(ComponentName cn, Intent intent) {
        try {
            int mode = app().getPackageManager().getActivityInfo(cn, 0).launchMode;
            return mode != 0 || (intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Presses the back key on the top activity. */
    public void back() {
        top().onBackPressed();
        pump(300);
    }

    /** The texts of the shown views of the top activity and of a dialog on it. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) collect(top().getWindow().getDecorView(), out);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    public String text() {
        return String.join(" | ", texts());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) out.add(t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Clicks the first shown view (of the top activity or its dialog) whose text contains the given text. */
    public void click(String text) {
        View v = find(text);
        if (v == null) throw new AssertionError("no view with text " + text + " on " + describe());
        v.performClick();
        pump(300);
    }

    /** Waits for the text, then clicks the view that handles clicks for it (it or a parent). */
    public void tap(String text) {
        waitFor(text, () -> find(text) != null);
        tap(find(text));
    }

    public void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        pump(300);
    }

    /** Network down for this process only: the https proxy points at a closed port. */
    public static void network(boolean up) {
        if (up) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        } else {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "9");
        }
        ((OkHttpClient) ApiClient.getClient().callFactory()).connectionPool().evictAll();
    }

    /** A view whose text is the given text, else the first whose text contains it; a dialog's first. */
    public View find(String text) {
        for (boolean exact : new boolean[]{true, false}) {
            Dialog d = ShadowDialog.getLatestDialog();
            View v = null;
            if (d != null && d.isShowing()) v = find(d.getWindow().getDecorView(), text, exact);
            if (v == null && top() != null) v = find(top().getWindow().getDecorView(), text, exact);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String text, boolean exact) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (exact ? t.equals(text) : t.contains(text)) return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text, exact);
                if (f != null) return f;
            }
        }
        return null;
    }

    public String describe() {
        return (top() == null ? "nothing" : top().getClass().getSimpleName()) + ": " + text();
    }

    /** Writes a PNG of the top activity's window (with @GraphicsMode(NATIVE) it is a real picture). */
    public void screenshot(File png) throws Exception {
        View root = top().getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.getWindow().getDecorView().draw(canvas);
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
