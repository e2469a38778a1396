/*
 * Registers every subclass activity with ActivityManage when it is created and removes it when it
 * is destroyed. Subclasses supply initView and setView for finding and configuring their views.
 */
package com.telnebex.serve.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telnebex.serve.util.ActivityManage;

/**
 * Des Activity基类
 */
public abstract class TelneBexBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManage.add(this);
    }

    @Override
    protected void onDestroy() {
        // The activity is removed before the framework's own teardown runs.
        ActivityManage.remove(this);
        super.onDestroy();
    }

    //初始化控件
    protected abstract void initView();

    //设置控件
    protected abstract void setView();
}
