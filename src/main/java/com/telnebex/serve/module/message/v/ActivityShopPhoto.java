/*
 * Loads the shop's photo groups from the server each time the screen resumes and shows them in a
 * two-column grid. getData posts the shop's mid and reads the "data" array of the reply. Each
 * group becomes a Photo: its "Key" is the title, and each entry of its "Value" array is kept as
 * JSON text. The groups go into mList, which AdapterShopPhoto reads directly, and the grid is then
 * told to redraw.
 */
package com.telnebex.serve.module.message.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.entity.Photo;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺图片: the shop's photos in groups. Each group ("Key") holds its images ("Value", each
 * {Id, HttpsPath}); a group opens ActivityTypeImage through AdapterShopPhoto.
 */
public class ActivityShopPhoto extends TelneBexBaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title;
    RecyclerView recy;
    AdapterShopPhoto adapter;

    /**
     * Handed to the adapter by reference and refilled in place, never replaced, so the adapter
     * always sees the current groups.
     */
    List<Photo> mList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_photo);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also picks up changes made in screens opened from this one.
        getData();
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        recy = findViewById(R.id.recy);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText("店铺图片");
        // The grid has two columns, so groups are laid out in rows of two.
        recy.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new AdapterShopPhoto(this, mList);
        recy.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 获取店铺图片分组
     */
    private void getData() {
        // A TreeMap keeps request parameters sorted by key.
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 0 refreshes the list; any other code leaves the groups already on
                    // screen.
                    if (jsonObject.optInt("code") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The list is cleared only after "data" has been read, so a reply without
                        // that array throws first and the old groups remain.
                        mList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject group = jsonArray.getJSONObject(i);
                            JSONArray value = group.getJSONArray("Value");
                            ArrayList<String> images = new ArrayList<>();
                            for (int j = 0; j < value.length(); j++) {
                                // Each image object is stored as its JSON text instead of being
                                // split into fields here.
                                images.add(value.getJSONObject(j).toString());
                            }
                            Photo photo = new Photo();
                            // optString returns "" when "Key" is missing, so such a group gets an
                            // empty title.
                            photo.setTitle(group.optString("Key"));
                            photo.setList(images);
                            mList.add(photo);
                        }
                        // A single refresh after the whole loop redraws every group at once.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.serveapp.example/api/Merchant/GetShopImgList");
    }
}
