/*
 * Shows the help screen, whose text comes from the layout. The code only sets the header title and
 * makes the back button visible and wired to close the screen.
 */
package com.telnebex.serve.module.user.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;

/**
 * 帮助: the help text lives in the layout.
 */
public class ActivityHelp extends TelneBexBaseActivity {
    ImageView back;
    TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        setView();
    }

    @Override
    protected void setView() {
        title.setText("帮助");
        back.setVisibility(View.VISIBLE);
        // Tapping back finishes this activity and returns to the screen that opened it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
