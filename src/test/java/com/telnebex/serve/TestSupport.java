package com.telnebex.serve;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telnebex.serve.util.Md5;
import com.telnebex.serve.util.UserData;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AccountApi;
import standin.QiniuApi;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the job tests: starts the stand-in server once (it sets the proxy and trust store
 * settings), waits for callbacks by idling the main looper, and drives views.
 * The server's state lasts for the whole run, so each test uses its own phone (newPhone()).
 */
public class TestSupport {
    public static final StandInServer server = StandInServer.start();
    private static int phones = 0;

    /** Idles the main looper (with short real sleeps for the server's threads) until cond holds; fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitUntil(BooleanSupplier cond) {
        waitUntil("the condition", cond);
    }

    /** Runs the main looper's tasks due within ms (timers, delayed messages). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Drags the pull layout R.id.pull by dy pixels (down > 0 refreshes at the top, up < 0 loads more at the end). */
    public static void pull(Activity a, float dy) {
        View pull = a.findViewById(R.id.pull);
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 6, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, or null; permission requests are skipped. */
    public static Intent nextStarted(Activity a) {
        Intent i;
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && i.getComponent() == null);
        return i;
    }

    public static <T extends Activity> T startActivity(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Starts the activity an intent names (e.g. one from nextStarted), with its extras. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        return startActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A phone number no other test of this run has used. */
    public static synchronized String newPhone() {
        return String.format("1390000%04d", ++phones);
    }

    /**
     * A merchant whose shop is set up and passed review, logged in as ActivityLogin does it
     * (phone, userId, mid in UserData, and the upload token its onResume fetches). Returns the login data.
     */
    public static JSONObject loggedIn(String phone, String pwd) {
        AccountApi.addAccount(phone, Md5.MD5(Md5.MD5(Md5.MD5(pwd))));
        AccountApi.openShop(phone, "悦茶轩");
        JSONObject data = AccountApi.loginData(phone);
        UserData user = new UserData(RuntimeEnvironment.getApplication());
        user.setPhone(phone);
        user.setUserId(data.optString("Id"));
        user.setMid(data.optString("Mid"));
        user.setToken(QiniuApi.token());
        return data;
    }
}
