// Stand-in for PullLayout 1.4.x's PullLayout (not served); the behaviour is in BasePullLayout.
// Usable as the layout tag com.xiaosu.pulllayout.PullLayout with android: attributes only.
package com.xiaosu.pulllayout;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaosu.pulllayout.base.BasePullLayout;

public class PullLayout extends BasePullLayout {

    public PullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
