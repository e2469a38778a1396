/*
 * A thin wrapper over Log.d for debug output under a caller-given tag.
 */
package com.telnebex.serve.util;

import android.util.Log;

/**
 * Des 日志
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        //msg可能为null(如e.getMessage()), Log不接受null
        Log.d(tag, String.valueOf(msg));
    }
}
