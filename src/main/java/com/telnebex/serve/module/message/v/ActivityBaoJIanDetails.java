/*
 * Shows one room's live detail: counts, photo, window and toilet flags, facility groups,
 * time-based prices, included teas and a gift. The room id comes from the launching intent's "id"
 * extra. onResume clears both lists and calls getData, which fetches by that id and, on code 0,
 * fills the text views and appends to the facilities and timePricesList lists behind two vertical
 * lists. The raw SeatInfo JSON is kept in stateInfo and passed to the status-edit screen, while
 * the top-right icon opens the room editor with the same id. Data reloads on every resume, so
 * changes made in those screens show on return.
 */
package com.telnebex.serve.module.message.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.entity.Facility;
import com.telnebex.serve.module.message.entity.TimePrice;
import com.telnebex.serve.module.message.v.adapter.AdapterFacilityInfo;
import com.telnebex.serve.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBaoJIanDetails extends TelneBexBaseActivity implements View.OnClickListener {

    TextView chaNum, chaText;
    TextView zengping;
    TextView totalNum;
    LinearLayout state;
    ImageView back;
    RecyclerView facilityList, recy;
    TextView title;
    ImageView right;
    SimpleDraweeView image;
    TextView isChuang;
    ImageView edit;
    TextView isWei;
    TextView yudingNum;
    TextView shiyongNum;
    TextView shengyuNum;

    /**
     * Adapter over facilities; each Facility carries a group title and the names of the chosen
     * items in it.
     */
    AdapterFacilityInfo adapter;

    /**
     * Adapter over timePricesList; one row per charge period.
     */
    AdapterPriceTime adapterPrice;
    List<TimePrice> timePricesList = new ArrayList<>();
    List<Facility> facilities = new ArrayList<>();
    /**
     * Room id from the intent. It stays empty if the extra is absent and is then sent as an empty
     * pid.
     */
    String id = "";
    /**
     * SeatInfo JSON from the last successful load. It is empty until then, and the edit button
     * checks it before opening the status screen.
     */
    String stateInfo = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baojian_details);
        initView();
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("id")) {
                id = getIntent().getStringExtra("id");
            }
        }
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        right = findViewById(R.id.right);
        image = findViewById(R.id.image);
        isChuang = findViewById(R.id.is_chuang);
        isWei = findViewById(R.id.is_wei);
        totalNum = findViewById(R.id.total_num);
        yudingNum = findViewById(R.id.yuding_num);
        shiyongNum = findViewById(R.id.shiyong_num);
        shengyuNum = findViewById(R.id.shengyu_num);
        facilityList = findViewById(R.id.facility_list);
        recy = findViewById(R.id.recy);

        state = findViewById(R.id.state);
        chaNum = findViewById(R.id.cha_num);
        chaText = findViewById(R.id.cha_text);
        zengping = findViewById(R.id.zengping);
        edit = findViewById(R.id.edit);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        // Turns the shared header's right-side icon into the room-editor button for this screen.
        right.setBackgroundResource(R.mipmap.edit_max);
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        title.setText("包间详情");
        state.setOnClickListener(this);
        edit.setOnClickListener(this);
        facilityList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterFacilityInfo(this, facilities);
        facilityList.setAdapter(adapter);
        recy.setLayoutManager(new LinearLayoutManager(this));
        adapterPrice = new AdapterPriceTime(this, timePricesList);
        recy.setAdapter(adapterPrice);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right:
                Intent intent = new Intent(this, ActivityEditBaoJian.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case R.id.edit:
                Intent intent1 = new Intent(this, ActivityStateAlter.class);
                intent1.putExtra("id", id);
                intent1.putExtra("state", stateInfo);
                // Until a load succeeds stateInfo is empty and the tap does nothing, so the status
                // screen always receives a SeatInfo JSON string.
                if (!"".equals(stateInfo)) {
                    startActivity(intent1);
                }
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * onResume runs after onCreate and again on every return from the edit screens. getData only
     * appends, so both lists are emptied and redrawn first; otherwise each return would duplicate
     * every facility and price row.
     */
    @Override
    protected void onResume() {
        super.onResume();
        facilities.clear();
        adapter.notifyDataSetChanged();
        timePricesList.clear();
        adapterPrice.notifyDataSetChanged();
        getData();
    }

    private void getData() {
        Map<String, Object> map = new TreeMap<>();
        map.put("pid", id);
        LogUtil.d("TAG", id + "---");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    // Only code 0 updates the screen; any other code leaves the views and lists as
                    // they were.
                    switch (code) {
                        case 0:
                            // getJSONObject and getJSONArray throw when a key is missing, so a
                            // reply lacking Commodity, SeatInfo or one of the lists stops parsing
                            // there. Views set before that point keep their new values, and later
                            // ones keep their old values.
                            JSONObject data = object.getJSONObject("data");
                            chaNum.setText("" + data.getJSONObject("Commodity").optInt("TeaNum"));
                            totalNum.setText("数量:" + data.getJSONObject("Commodity").optInt("ParlorNum") + "间");
                            JSONObject seatInfo = data.getJSONObject("SeatInfo");
                            // Saved whole so the status screen gets every seat field without
                            // another request.
                            stateInfo = seatInfo.toString();
                            yudingNum.setText("" + seatInfo.optInt("ReserveNum"));
                            shiyongNum.setText("" + seatInfo.optInt("UseNum"));
                            shengyuNum.setText("" + seatInfo.optInt("SurplusNum"));
                            // The draweeview loads directly from the URL string; a missing ShowImg
                            // gives an empty string.
                            image.setImageURI(seatInfo.optString("ShowImg"));
                            if (seatInfo.optBoolean("IsWindow")) {
                                isChuang.setVisibility(View.VISIBLE);
                            } else {
                                isChuang.setVisibility(View.GONE);
                            }
                            if (seatInfo.optBoolean("IsToilet")) {
                                isWei.setVisibility(View.VISIBLE);
                            } else {
                                isWei.setVisibility(View.GONE);
                            }
                            // Each facility group has a Key title and a Value array. Only entries
                            // whose FkId is not "null" are listed, so a group with no chosen items
                            // is still added, with an empty list. Example: Value
                            // [{ShowTxt:a,FkId:1},{ShowTxt:b,FkId:null}] gives a group showing
                            // only a.
                            JSONArray facilityList = data.getJSONArray("FacilityList");
                            if (facilityList != null) {
                                for (int i = 0; i < facilityList.length(); i++) {
                                    JSONObject obj = facilityList.getJSONObject(i);
                                    Facility f = new Facility();
                                    f.setTitle(obj.getString("Key"));
                                    JSONArray value = obj.getJSONArray("Value");
                                    List<String> facilityValues = new ArrayList<>();
                                    for (int x = 0; x < value.length(); x++) {
                                        JSONObject facility = value.getJSONObject(x);
                                        if (!"null".equals(facility.optString("FkId"))) {
                                            facilityValues.add(facility.getString("ShowTxt"));
                                        }
                                    }
                                    f.setListString(facilityValues);
                                    facilities.add(f);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // Each charge row shows StaMoney as the start price and Overtime as
                            // the overtime price. The start and end time texts are joined by a
                            // hyphen, for example 10:00-12:00.
                            JSONArray timeArr = data.getJSONArray("ChargeList");
                            for (int i = 0; i < timeArr.length(); i++) {
                                JSONObject tp = timeArr.getJSONObject(i);
                                TimePrice timePrice = new TimePrice();
                                timePrice.setStartPrice(tp.optString("StaMoney"));
                                timePrice.setOverPrice(tp.optString("Overtime"));
                                timePrice.setTime(tp.optString("StaTimeTxt") + "-" + tp.optString("EndTimeTxt"));
                                timePricesList.add(timePrice);
                            }
                            adapterPrice.notifyDataSetChanged();
                            LogUtil.d("Tag", data.toString());
                            JSONArray chaArr = data.getJSONArray("TeaData");
                            if (chaArr != null) {
                                // Builds the tea label from the fixed opening text, the names of
                                // teas that have an FkId, and a closing parenthesis. Example: with
                                // A and B selected and C unselected and last, the loop leaves the
                                // opening text plus "A、B、"; trimming then gives "A、B)". With none
                                // selected, the label is the opening text followed directly by
                                // ")".
                                String cha = "杯 (";
                                for (int i = 0; i < chaArr.length(); i++) {
                                    // The last entry never gets a separator; each earlier selected
                                    // entry gets one.
                                    if (i == chaArr.length() - 1) {
                                        if (!"null".equals(chaArr.getJSONObject(i).optString("FkId"))) {
                                            cha += chaArr.getJSONObject(i).optString("ShowTxt");
                                        }
                                    } else {
                                        if (!"null".equals(chaArr.getJSONObject(i).optString("FkId"))) {
                                            cha += chaArr.getJSONObject(i).optString("ShowTxt") + "、";
                                        }
                                    }

                                }
                                // A separator is added after every selected tea but the last item, so
                                // one left by an unselected last tea is dropped here.
                                if (cha.endsWith("、")) cha = cha.substring(0, cha.length() - 1);
                                cha += ")";
                                chaText.setText(cha);
                            }
                            // Only the first gift with an FkId is shown. If none qualifies, or the
                            // list is empty, zengping keeps whatever text it had before this load.
                            JSONArray zengpingArr = data.getJSONArray("GivingList");
                            if (zengpingArr != null && zengpingArr.length() > 0) {
                                for (int i = 0; i < zengpingArr.length(); i++) {
                                    if(!"null".equals(zengpingArr.getJSONObject(i).optString("FkId"))){
                                        zengping.setText(zengpingArr.getJSONObject(i).optString("ShowTxt"));
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.merchant-service.example/api/Merchant/GetParlorDynamicInfo");
    }
}
