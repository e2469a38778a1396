package com.telnebex.serve.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Des 公共类
 */

public abstract class TelneBexBaseFragment extends Fragment {


    /**
     * 获取控件
     */
    protected abstract void initView(View view);

    /**
     * 获取数据
     */
    protected  abstract void setView(View view);


}
