/*
 * Shows the images named by the "list" extra in a swipeable full-screen pager, starting at the
 * "position" extra, with an "n/total" counter. Tapping any image closes the screen. onCreate sets
 * the layout and calls initView, which finds the pager and counter and then calls setView. setView
 * builds the adapter and counter logic from the list field, which all pages and listeners share.
 */
package com.telnebex.serve;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.base.TelneBexBaseActivity;

import java.util.ArrayList;

/**
 * Des 大图浏览, 左右滑动切换, 点击关闭. extras: position, list(图片地址或本地路径)
 */
public class ActivityImageBrowse extends TelneBexBaseActivity {
    ViewPager viewPager;
    TextView num;
    /**
     * Image addresses or local paths from the intent. setView replaces a missing extra with an
     * empty list, so it is never null once the pager has an adapter.
     */
    ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        // initView calls findViewById, so it must run after setContentView or every view lookup
        // would come back null.
        initView();
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.view_pager);
        num = findViewById(R.id.num);
        setView();
    }

    @Override
    protected void setView() {
        // A missing extra becomes an empty list, so getCount returns 0 and the counter reads "0/0"
        // instead of failing on null.
        list = getIntent().getStringArrayListExtra("list");
        if (list == null) {
            list = new ArrayList<>();
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the view itself, because instantiateItem returns the
                // same image it adds to the container.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view is built for each page as the pager asks for it. destroyItem removes
                // it again once the page leaves the pager's kept range.
                SimpleDraweeView image = new SimpleDraweeView(ActivityImageBrowse.this);
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                String path = list.get(position);
                image.setImageURI(path.startsWith("/") ? "file://" + path : path);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based, so page index 0 of three images shows "1/3".
                num.setText((position + 1) + "/" + list.size());
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        // Selecting the page that is already current fires no onPageSelected, so the starting
        // counter text has to be set on the next line.
        viewPager.setCurrentItem(position);
        // An empty list shows "0/0" rather than "1/0".
        num.setText((list.isEmpty() ? 0 : position + 1) + "/" + list.size());
    }
}
