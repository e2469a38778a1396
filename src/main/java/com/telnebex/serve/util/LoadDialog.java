/*
 * A modal dialog built in code: a dark vertical box with a spinning ProgressBar above the text
 * 加载中..., using the SetDialog style.
 */
package com.telnebex.serve.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnebex.serve.R;

/**
 * Des 加载中对话框, 返回键可关闭
 */
public class LoadDialog extends Dialog {

    public LoadDialog(Context context) {
        super(context, R.style.SetDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xCC000000);
        // Converts 24 dp to pixels: at density 2.0 the padding is 48 px.
        int p = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(p, p, p, p);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        setContentView(layout);
        // Only outside touches are ignored; the dialog stays cancelable, so the back key still
        // closes it.
        setCanceledOnTouchOutside(false);
    }
}
