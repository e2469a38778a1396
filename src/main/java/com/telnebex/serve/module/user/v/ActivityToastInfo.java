/*
 * Shows an information screen with a single next control. Tapping it opens ActivityUserInfo and
 * finishes this activity, so Back from the user info screen does not return here.
 */
package com.telnebex.serve.module.user.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;

public class ActivityToastInfo extends TelneBexBaseActivity {
    TextView next;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toast_info);
        initView();
    }

    @Override
    protected void initView() {
        next=findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击下一步
                Intent intent=new Intent(ActivityToastInfo.this,ActivityUserInfo.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Left empty because initView already wires the only listener.
     */
    @Override
    protected void setView() {

    }
}
