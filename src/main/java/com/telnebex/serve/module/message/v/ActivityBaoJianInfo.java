/*
 * Lists all of the signed-in merchant's rooms with overall counts, and opens the add-room screen
 * from either the header icon or the add button. On each resume the list is cleared and getData
 * requests the rooms using mid plus a fixed type of 2. On code 0 it fills Total and the
 * ReserveNum, UseNum and SurplusNum counts from TotalModel, then turns each List entry into a
 * BaojianInfoType for the adapter. An empty List shows the empty-state view instead.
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
import com.telnebex.serve.module.message.entity.BaojianInfoType;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBaoJianInfo extends TelneBexBaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    ImageView right;

    RecyclerView recy;

    LinearLayout nullData;

    TextView totalNum;
    TextView yudingNum;
    TextView shiyongNum;
    TextView shengyuNum;

    Button addBaojian;

    AdapterBaoJianInfo adapter;
    /**
     * Shared with the adapter; only getData appends to it and only onResume clears it.
     */
    List<BaojianInfoType> list = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baojian_info);
        initView();
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        right = findViewById(R.id.right);
        nullData = findViewById(R.id.null_data);
        recy = findViewById(R.id.recy);
        addBaojian = findViewById(R.id.add_baojian);
        totalNum = findViewById(R.id.total_num);
        yudingNum = findViewById(R.id.yuding_num);
        shiyongNum = findViewById(R.id.shiyong_num);
        shengyuNum = findViewById(R.id.shengyu_num);
        setView();
    }

    @Override
    protected void setView() {
        right.setBackgroundResource(R.mipmap.add_baojian);
        back.setVisibility(View.VISIBLE);
        // Back has its own listener, so the activity's onClick handles just the two add controls.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("包间信息总览");
        recy.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterBaoJianInfo(this,list);
        recy.setAdapter(adapter);
        right.setOnClickListener(this);
        addBaojian.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before each fetch because getData appends; without this, returning from the add
        // screen would show every room twice.
        list.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right:
            // Both controls fall through to the same add-room screen.
            case R.id.add_baojian:
                Intent intent = new Intent(this, ActivityAddBaoJian.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getData() {
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        // Sent with the merchant id on every request; the value never varies here.
        map.put("type", 2);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        JSONObject data = object.optJSONObject("data");
                        JSONObject model = data.getJSONObject("TotalModel");
                        totalNum.setText(""+data.getInt("Total"));
                        yudingNum.setText(""+model.optInt("ReserveNum"));
                        shiyongNum.setText(""+model.optInt("UseNum"));
                        shengyuNum.setText(""+model.optInt("SurplusNum"));
                        JSONArray arr = data.getJSONArray("List");
                        if (arr != null) {
                            // Toggled only when the List array parses. If the code is not 0 or
                            // parsing fails earlier, the empty view keeps its previous visibility.
                            nullData.setVisibility(arr.length() > 0 ? View.GONE : View.VISIBLE);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject value = arr.getJSONObject(i);
                                BaojianInfoType baojianInfoType = new BaojianInfoType();
                                baojianInfoType.setImage(value.optString("ShowImg"));
                                baojianInfoType.setTypeName(value.optString("ShowName"));
                                baojianInfoType.setId(value.optString("CId"));
                                baojianInfoType.setYudingNum(value.optInt("ReserveNum"));
                                baojianInfoType.setShiyongNum(value.optInt("UseNum"));
                                baojianInfoType.setShengyuNum(value.optInt("SurplusNum"));
                                // getJSONObject and getInt throw when Commodity or ParlorNum is
                                // missing, which ends the loop and skips notifyDataSetChanged for
                                // rows already added.
                                baojianInfoType.setTotalNum(value.getJSONObject("Commodity").getInt("ParlorNum"));
                                JSONArray fs = value.getJSONArray("FacilityList");
                                for (int x = 0; x < fs.length(); x++) {
                                    JSONObject sheshi = fs.getJSONObject(x);
                                    // Each facility entry is checked for two codes: Value 1 calls
                                    // setChuang(true) and Value 2 calls setWei(true). Any other
                                    // value is ignored, and if no entry matches, neither setter is
                                    // called.
                                    if (sheshi.optInt("Value") == 1) {
                                        baojianInfoType.setChuang(true);
                                    } else if (sheshi.optInt("Value") == 2) {
                                        baojianInfoType.setWei(true);
                                    }
                                }
                                list.add(baojianInfoType);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.merchant-service.example/api/Merchant/GetParlorDynamicList");
    }
}
