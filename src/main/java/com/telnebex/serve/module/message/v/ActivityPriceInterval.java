/*
 * Lists the merchant's time-based charge rules and lets the user open the price editor from the
 * toolbar icon or the add button. The "type" extra picks the query: type 1, the default, asks the
 * GetChargeUndistributedList endpoint with only the merchant id. Any other type asks GetChargeList
 * for the "id" extra. Each onResume empties the shared list and asks again, so the screen shows
 * current data after returning from the editor. Each request callback turns the answer's data rows
 * into TimePrice entries, appends them to the list the adapter reads, and shows the empty view
 * when no rows came back.
 */
package com.telnebex.serve.module.message.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.entity.TimePrice;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收费标准
 */
public class ActivityPriceInterval extends TelneBexBaseActivity implements View.OnClickListener {

    TextView title;
    ImageView back,right;

    LinearLayout nullData;
    Button addPrice;
    RecyclerView recy;
    AdapterTimePrice adapter;
    /**
     * The same list instance is handed to the adapter in setView, so rows appended by the
     * callbacks appear after notifyDataSetChanged; it is cleared on every resume.
     */
    List<TimePrice> timePricesList = new ArrayList<>();
    /**
     * Type 1 loads through getChargeList; every other value loads through getCidChargeList in
     * onResume.
     */
    int type = 1;
    /**
     * Stays empty unless the intent carries type 2, yet it is still passed to the editor and
     * stored as each entry's cid.
     */
    String id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_interval);
        initView();
    }

    @Override
    protected void initView() {
        if (getIntent() !=null && getIntent().hasExtra("type")){
            type = getIntent().getIntExtra("type",1);
            // The id is read only for type 2, so a type other than 1 or 2 makes getCidChargeList
            // send an empty cid.
            if (type == 2)
                id = getIntent().getStringExtra("id");
        }
        nullData = findViewById(R.id.null_data);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        right = findViewById(R.id.right);
        addPrice = findViewById(R.id.add_price);
        recy = findViewById(R.id.recy);
        // setView uses the views found above, so it must run after them.
        setView();
    }

    @Override
    protected void setView() {
        right.setBackgroundResource(R.mipmap.add_baojian);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        addPrice.setOnClickListener(this);
        title.setText("收费标准");
        adapter = new AdapterTimePrice(this,timePricesList);
        recy.setLayoutManager(new LinearLayoutManager(this));
        recy.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before the new request keeps the rows of an earlier visit from being added
        // twice; the notify drops the old rows at once while the answer is still pending.
        timePricesList.clear();
        adapter.notifyDataSetChanged();
        if (type == 1)
            getChargeList();
        else
            getCidChargeList();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.right:
                intent = new Intent(this,ActivityBaoJianPriceInfo.class);
                intent.putExtra("id",id);
                startActivity(intent);
                break;
            // Same target and extra as the toolbar icon, so both controls open the editor for the
            // same id.
            case R.id.add_price:
                intent = new Intent(this,ActivityBaoJianPriceInfo.class);
                intent.putExtra("id",id);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取收费标准列表
     */
    private void getChargeList() {
        // Request parameters for Model.send; a TreeMap keeps the keys in sorted order.
        Map<String,Object> map = new TreeMap<>();
        map.put("mid",new UserData(this).getMid());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 0 is parsed; any other code leaves the list empty and the empty
                    // view as it was.
                    if (jsonObject.optInt("code") == 0){
                        // A missing or non-array data field throws here and ends in the catch
                        // below with no rows added.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray !=null){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                TimePrice timePrice = new TimePrice();
                                timePrice.setStartTime(jsonObject1.optString("StaTimeTxt"));
                                timePrice.setEndTime(jsonObject1.optString("EndTimeTxt"));
                                // The display label joins both times with a dash, e.g. "10:00" and
                                // "12:00" give "10:00-12:00".
                                timePrice.setTime(jsonObject1.optString("StaTimeTxt") + "-"
                                        + jsonObject1.optString("EndTimeTxt"));
                                timePrice.setStartPrice(jsonObject1.optString("StaMoney"));
                                timePrice.setOverPrice(jsonObject1.optString("Overtime"));
                                timePrice.setId(jsonObject1.optString("Id"));
                                // For type 1 this stores the empty id, since no id extra was read.
                                timePrice.setCid(id);
                                timePricesList.add(timePrice);
                            }
                            adapter.notifyDataSetChanged();
                            // The empty view shows only when the answer held no rows at all.
                            nullData.setVisibility(timePricesList.size() > 0 ? View.GONE : View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed request is ignored, so the list stays as cleared by onResume.
            @Override
            public void onFailure() {

            }
        },"http://api.merchant-service.example/api/Merchant/GetChargeUndistributedList");
    }

    /**
     * 获取某个包间的收费标准
     */
    public void getCidChargeList() {
        // Builds entries exactly as getChargeList does; it differs only in adding cid to the
        // request and in the endpoint it calls.
        Map<String,Object> map = new TreeMap<>();
        map.put("mid",new UserData(this).getMid());
        map.put("cid",id);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 0){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray !=null){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                TimePrice timePrice = new TimePrice();
                                timePrice.setStartTime(jsonObject1.optString("StaTimeTxt"));
                                timePrice.setEndTime(jsonObject1.optString("EndTimeTxt"));
                                timePrice.setTime(jsonObject1.optString("StaTimeTxt") + "-"
                                        + jsonObject1.optString("EndTimeTxt"));
                                timePrice.setStartPrice(jsonObject1.optString("StaMoney"));
                                timePrice.setOverPrice(jsonObject1.optString("Overtime"));
                                timePrice.setId(jsonObject1.optString("Id"));
                                timePrice.setCid(id);
                                timePricesList.add(timePrice);
                            }
                            adapter.notifyDataSetChanged();
                            // Empty view toggled as in getChargeList, from the rows of this id.
                            nullData.setVisibility(timePricesList.size() > 0 ? View.GONE : View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        },"http://api.merchant-service.example/api/Merchant/GetChargeList");
    }
}
