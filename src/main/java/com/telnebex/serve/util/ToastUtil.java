/*
 * Shows a short toast with the given text in the given context.
 */
package com.telnebex.serve.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Des 提示
 */
public class ToastUtil {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
