// Stand-in for PullLayout 1.4.x (com.xiaosu.pulllayout), which no registry here serves. A
// FrameLayout around the list: a drag of more than 48dp down while the child is at its top calls
// onRefresh, the same drag up while the child is at its end (and pull-up is enabled, the default)
// calls onLoad. The child then stays shifted by 48dp and further pulls are ignored until finishPull().
package com.xiaosu.pulllayout.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class BasePullLayout extends FrameLayout {

    public interface OnPullCallBackListener {
        void onRefresh();

        void onLoad();
    }

    private final float distance = 48 * getResources().getDisplayMetrics().density;
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private OnPullCallBackListener listener;
    private boolean pullUpEnable = true;
    private boolean pulling;
    private boolean dragging;
    private float startY;

    public BasePullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullListener(OnPullCallBackListener listener) {
        this.listener = listener;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    public void finishPull() {
        pulling = false;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(0);
        }
    }

    // A list still settling asks its parent not to intercept the next touch; the pull must see it.
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = e.getY();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = canPull(e.getY() - startY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = e.getY() - startY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || canPull(dy);
                if (dragging) {
                    getChildAt(0).setTranslationY(dy / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    getChildAt(0).setTranslationY(0);
                    if (Math.abs(dy) > distance && e.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                        pulling = true;
                        getChildAt(0).setTranslationY(dy > 0 ? distance : -distance);
                        if (dy > 0) {
                            listener.onRefresh();
                        } else {
                            listener.onLoad();
                        }
                    }
                }
                break;
        }
        return true;
    }

    private boolean canPull(float dy) {
        View child = getChildAt(0);
        if (pulling || child == null || Math.abs(dy) <= touchSlop) {
            return false;
        }
        return dy > 0 ? !child.canScrollVertically(-1) : pullUpEnable && !child.canScrollVertically(1);
    }
}
