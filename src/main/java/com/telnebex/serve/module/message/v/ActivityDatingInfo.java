/*
 * Shows the merchant's main hall: seat counts, minimum spend, number of halls, the first photo and
 * a three-column grid of facility labels. Each onResume clears the grid and fetches everything
 * again with Model.send (type 1), so changes made on the edit screens show once the user returns.
 * The SeatInfo JSON and the hall count from the latest reply are kept in fields and passed to the
 * seat-state screen. That screen opens only after a successful load.
 */
package com.telnebex.serve.module.message.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDatingInfo extends TelneBexBaseActivity implements View.OnClickListener {

    ImageView back, right, edit;
    TextView title, total, yudingNum, shiyongNum, shengyuNum, price;
    SimpleDraweeView image;
    //设施文字列表
    List<String> mList = new ArrayList<>();
    /**
     * The adapter holds a reference to mList, so clearing or adding to the list and then calling
     * notifyDataSetChanged is how the grid is refreshed.
     */
    AdapterText adapter;
    RecyclerView recy;
    //座椅状态
    LinearLayout state;
    //座椅状态信息
    String stateInfo = "";
    //大厅总数
    int totalText = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kazuo_info);
        initView();
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        right = findViewById(R.id.right);
        image = findViewById(R.id.image);
        total = findViewById(R.id.total);
        state = findViewById(R.id.state);
        yudingNum = findViewById(R.id.yuding_num);
        shiyongNum = findViewById(R.id.shiyong_num);
        shengyuNum = findViewById(R.id.shengyu_num);
        recy = findViewById(R.id.recy);
        price = findViewById(R.id.price);
        edit = findViewById(R.id.edit);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText("大厅信息");
        right.setBackgroundResource(R.mipmap.edit_max);
        right.setOnClickListener(this);
        recy.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new AdapterText(this, mList);
        recy.setAdapter(adapter);
        state.setOnClickListener(this);
        edit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right:
                //编辑该项
                intent = new Intent(this, ActivityEditDatingInfo.class);
                startActivity(intent);
                break;
            case R.id.edit:
                //编辑座位状态
                intent = new Intent(this, ActivityStateAlter.class);
                // The hall is sent with an empty id and type 1, together with the current seat
                // JSON and hall count.
                intent.putExtra("id", "");
                //座位状态信息
                intent.putExtra("state", stateInfo);
                intent.putExtra("type", 1);
                //大厅总数
                intent.putExtra("total", totalText);
                // Until the first successful load the button does nothing, so the seat editor
                // never opens without seat data.
                if (!"".equals(stateInfo)) {
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before the fetch keeps a return from an edit screen from adding the facility
        // labels a second time.
        mList.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    private void getData() {
        Map<String, Object> map = new TreeMap<>();
        //商家id
        map.put("mid", new UserData(this).getMid());
        map.put("type", 1);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The reply is read only when its code is 0. getJSONObject throws if "data" or
                    // "SeatInfo" is absent, and that skips all later steps and leaves the views as
                    // they were.
                    if (object.optInt("code") == 0) {
                        JSONObject info = object.getJSONObject("data");
                        //座位状态信息
                        JSONObject obj = info.getJSONObject("SeatInfo");
                        stateInfo = obj.toString();
                        // optInt shows 0 for any count the server leaves out.
                        yudingNum.setText("" + obj.optInt("ReserveNum"));
                        shiyongNum.setText(obj.optInt("UseNum") + "");
                        shengyuNum.setText(obj.optInt("SurplusNum") + "");
                        JSONObject commodity = info.optJSONObject("Commodity");
                        // Commodity is optional; without it the price and hall count keep their
                        // previous values, and totalText stays 0 on a first load.
                        if (commodity != null) {
                            price.setText(commodity.optInt("MinConsumption") + "");
                            //设置大厅总数
                            totalText = commodity.optInt("ParlorNum");
                            total.setText("数量:" + commodity.optInt("ParlorNum") + "间");
                        }
                        //显示第一张图片
                        JSONArray arr = info.optJSONArray("ImgList");
                        if (arr != null && arr.length() > 0) {
                            image.setImageURI(arr.getJSONObject(0).optString("HttpsPath"));
                        }
                        // getJSONArray throws when FacilityList is absent, so the null test never
                        // runs in that case. Only the first facility group's Value list is shown.
                        JSONArray array = info.getJSONArray("FacilityList");
                        if (array != null && array.length() > 0) {
                            JSONObject facility = array.getJSONObject(0);
                            JSONArray values = facility.getJSONArray("Value");
                            for (int i = 0; i < values.length(); i++) {
                                JSONObject value = values.getJSONObject(i);
                                // optString returns the text "null" for a JSON null. With entries
                                // whose FkId is 5 and null, only the first entry's ShowTxt is
                                // added. An entry with no FkId key gives "" and is still shown.
                                if (!"null".equals(value.optString("FkId"))) {
                                    mList.add(value.optString("ShowTxt"));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the screen as the last load left it, or empty on first open.
            @Override
            public void onFailure() {

            }
        }, "https://api.service.example/api/Merchant/GetSpecialParlorInfo");
    }
}
