/*
 * Runs as a single Robolectric test that boots the app from the launcher splash. It lets the
 * splash's three-second timer pass, starts whichever screen the splash leads to and prints that
 * screen's class name and visible texts to standard output.
 */
package com.telnebex.serve;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The start here: launches the LAUNCHER activity under Robolectric (the app's host on this machine),
 * lets the splash pass and prints the screen it lands on. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        // Reading TestSupport.server triggers TestSupport's static setup, which starts the server
        // and sets the proxy properties before the port is printed.
        StandInServer server = TestSupport.server;
        System.out.println("Stand-in server on 127.0.0.1:" + System.getProperty("http.proxyPort"));
        Activity splash = Robolectric.buildActivity(AbActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = TestSupport.start(next);
        // Idling runs the landed screen's pending tasks so its texts are filled in before they are
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
        texts(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        // An invisible view returns before its children are visited, so its whole subtree is left
        // out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins; an empty text falls back to the hint in brackets, and a null hint gives
            // "", which is skipped. An empty but non-null hint still prints as "[]".
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                out.append("  ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
