/*
 * Shows the merchant's service items and general facilities as two three-column grids of labels,
 * and opens ActivityAlterServeInfo from the toolbar icon. Each grid has its own list and
 * AdapterText. On each resume both lists are emptied and two independent requests refill them:
 * getData fills the first grid and getData2 fills the second. From each answer's data array, an
 * entry is kept only when its FkId does not read as "null", and its ShowTxt becomes a label.
 */
package com.telnebex.serve.module.message.v;

import android.content.Intent;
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
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务信息
 */

public class ActivityServeInfo extends TelneBexBaseActivity implements View.OnClickListener{

    TextView title;
    ImageView back,right;

    RecyclerView recy,recy2;
    AdapterText adapter,adapter2;

    /**
     * Labels for the first grid, filled by getData; mList2 serves the second grid through
     * getData2.
     */
    List<String> mList = new ArrayList<>();
    List<String> mList2 = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serve_info);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are emptied before the requests so that returning from the edit screen does
        // not duplicate labels.
        mList.clear();
        mList2.clear();
        adapter.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
        // The two requests do not depend on each other; whichever answers first fills only its own
        // list.
        getData();
        getData2();
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        right = findViewById(R.id.right);
        recy = findViewById(R.id.recy);
        recy2 = findViewById(R.id.recy2);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        title.setText("服务信息");
        right.setBackgroundResource(R.mipmap.edit_max);
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        // Both grids lay out three labels per row.
        recy.setLayoutManager(new GridLayoutManager(this,3));
        recy2.setLayoutManager(new GridLayoutManager(this,3));
        adapter = new AdapterText(this,mList);
        adapter2 = new AdapterText(this,mList2);
        recy.setAdapter(adapter);
        recy2.setAdapter(adapter2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.right:
                Intent intent = new Intent(this,ActivityAlterServeInfo.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取服务信息
     */
    private void getData() {
        Map<String,Object> map = new TreeMap<>();
        map.put("mid",new UserData(this).getMid());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optJSONArray gives null when data is missing or not an array, and then
                    // nothing is added.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray !=null){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // An entry whose FkId is JSON null reads as the text "null" through
                            // optString and is skipped. A missing FkId reads as "" and is kept.
                            if (!"null".equals(jsonObject1.optString("FkId")))
                                mList.add(jsonObject1.optString("ShowTxt"));
                        }
                        // Notified once after the loop, not per label.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        },"https://api.merchant-service.example/api/Merchant/GetServiceList");
    }

    /**
     * 获取通用设施列表
     */
    private void getData2() {
        Map<String,Object> map = new TreeMap<>();
        map.put("mid",new UserData(this).getMid());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray !=null){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Same FkId filter as getData, applied to the facility entries.
                            if (!"null".equals(jsonObject1.optString("FkId")))
                                mList2.add(jsonObject1.optString("ShowTxt"));
                        }
                        // Only the second grid is refreshed here.
                        adapter2.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        },"https://api.merchant-service.example/api/Merchant/GetUniversalFacilityList");
    }
}
