package com.obrevan.WantToken;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevan.WantToken.network.Constans;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.SplashActivity;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.WTServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a user would: the backend stand-in in-process, the launcher, the views. */
public final class AppRun {
    public static WTServer server;
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private static final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    private AppRun() {
    }

    /** Starts the backend stand-in, points the app at it and grants what a user would allow. */
    public static void serve() {
        if (server == null) {
            server = WTServer.start(0);
        }
        Constans.BASE_URL = server.baseUrl();
        // Constans.BASE_PATH is fixed when first read: the device's external storage stays there.
        java.io.File storage = new java.io.File(Constans.BASE_PATH).getParentFile();
        storage.mkdirs();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        // The next test gets a new device: its external storage goes with the app's data.
        try (java.util.stream.Stream<java.nio.file.Path> files =
                     java.nio.file.Files.walk(new java.io.File(Constans.BASE_PATH).getParentFile().toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (java.io.IOException e) {
            // nothing was stored
        }
    }

    /** Launcher to MainActivity: the guide pages, a tap on the last one, then the main screen. */
    public static MainActivity launch() {
        serve();
        stack.clear();
        stopped.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = (SplashActivity) open(SplashActivity.class, launcher);
        ViewPager pager = splash.findViewById(R.id.viewpager);
        pager.setCurrentItem(2, false);
        idle();
        pager.getChildAt(0).performClick();
        return (MainActivity) next(splash);
    }

    /** Logs in through the real login screen, reached from the 我 tab's login entry. */
    public static MainActivity login(String phone) {
        MainActivity main = launch();
        tab(main, 2);
        main.findViewById(R.id.layout_head).performClick();
        return (MainActivity) logIn(next(main), phone);
    }

    /** Taps a bottom tab of the main screen: 0 资产, 1 发现, 2 我. */
    public static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_bottom)).getChildAt(index).performClick();
        idle();
    }

    private static Activity open(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.push(c);
        idle();
        return c.get();
    }

    /**
     * Shows the activity that {@code from} started last, as the system would: the screen below
     * stops, finished screens go, and MainActivity (singleTask) gets the intent itself.
     */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing was started from " + from);
        }
        String name = intent.getComponent().getClassName();
        ActivityController<? extends Activity> main = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (name.equals(MainActivity.class.getName()) && c.get() instanceof MainActivity) {
                main = c;
            }
        }
        if (main != null) {
            while (stack.peek() != main) {
                close(stack.pop());
            }
            main.newIntent(intent);
            if (stopped.remove(main)) {
                main.restart().resume();
            }
            idle();
            return main.get();
        }
        finished();
        if (!stack.isEmpty()) {
            stopped.add(stack.peek().pause().stop());
        }
        try {
            return open(Class.forName(name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses back on the top screen and shows the one below it again. */
    public static Activity back() {
        stack.peek().get().onBackPressed();
        idle();
        finished();
        return stack.peek().get();
    }

    /** The user leaves the app (home) while its answers come, then comes back to the same screen. */
    public static void awayAndBack() {
        ActivityController<? extends Activity> top = stack.peek();
        top.pause().stop();
        idle();
        top.restart().resume();
        idle();
    }

    private static void close(ActivityController<? extends Activity> c) {
        if (!stopped.remove(c)) {
            c.pause().stop();
        }
        c.destroy();
    }

    /** Runs the main looper until the server's answers have come back and nothing more is due. */
    public static void idle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The texts of the views that are shown. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static void screenshot(Activity a, String path) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Starts the launcher with {@code intent} (a later start, a push click), the server serving. */
    public static SplashActivity start(Intent intent) {
        serve();
        stack.clear();
        stopped.clear();
        return (SplashActivity) open(SplashActivity.class, intent);
    }

    /** Whether the server got an operator_bury report with this funnel_type. */
    public static boolean buried(String key) {
        synchronized (server.state()) {
            for (com.google.gson.JsonObject e : server.state().events) {
                if (key.equals(e.get("funnel_type").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pulls a pull-to-refresh layout down by finger and lets go, then lets its answer come back.
     * PtrFrameLayout's scroller re-posts itself until its time is up, so here the clock moves on
     * between its steps (idle() would spin on it).
     */
    public static void pull(View ptr) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x, 610, 0));
        frames(250);
    }

    /** Runs the main looper 16 ms of clock at a time, as animations that re-post themselves need. */
    public static void frames(int n) {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < n; i++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
            for (int j = 0; j < 20 && !looper.isIdle(); j++) {
                looper.runOneTask();
            }
            try {
                Thread.sleep(8);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The top screen finished itself: each result set goes to the screen below, which shows again. */
    public static Activity finished() {
        boolean dropped = false;
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> top = stack.pop();
            if (!stack.isEmpty() && shadowOf(top.get()).getResultIntent() != null) {
                shadowOf(stack.peek().get()).receiveResult(top.get().getIntent(),
                        shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
                idle();
            }
            close(top);
            dropped = true;
        }
        if (dropped && !stack.isEmpty() && stopped.remove(stack.peek())) {
            stack.peek().restart().resume();
            idle();
        }
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Scrolls the list, as a finger would, to its last row (a load-more list then asks for the next page). */
    public static void scrollToEnd(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        idle();
    }

    /** Taps the list's row at position (header rows count). */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Taps the shown text, or the clickable view that holds it. */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Logs in on the login screen shown, with the code the server sent; returns the screen it opens. */
    public static Activity logIn(Activity login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_send_code).performClick();
        idle();
        ((EditText) login.findViewById(R.id.et_code)).setText(server.smsCodeFor(phone));
        login.findViewById(R.id.tv_login).performClick();
        idle();
        return next(login);
    }
}
