/*
 * Keeps the application context in a static field for code without a context of its own, and
 * initializes Fresco once per process so SimpleDraweeView can load images.
 */
package com.telnebex.serve;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Des Application
 */
public class TelneBexApp extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Fresco.initialize(this);
    }
}
