/*
 * Keeps a static list of activities that callers add and remove, so clear can finish every one
 * still registered.
 */
package com.telnebex.serve.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Des 打开着的Activity, 由TelneBexBaseActivity登记
 */
public class ActivityManage {
    private static List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    //关闭所有登记的Activity
    public static void clear() {
        // Walks a copy so that a remove reached from finish cannot alter the list mid-loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
