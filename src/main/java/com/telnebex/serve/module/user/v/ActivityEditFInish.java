/*
 * Shows a finishing screen with one button that opens MainActivity and closes this screen, so back
 * from the main screen does not land here.
 */
package com.telnebex.serve.module.user.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.telnebex.serve.MainActivity;
import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;

public class ActivityEditFInish extends TelneBexBaseActivity {

    Button finish;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_finish);
        initView();
    }

    @Override
    protected void initView() {
        finish = findViewById(R.id.finish);
        setView();
    }

    @Override
    protected void setView() {
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No intent flags are set, so any activities below this one in the task stay under
                // the new MainActivity.
                Intent intent = new Intent(ActivityEditFInish.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
}
