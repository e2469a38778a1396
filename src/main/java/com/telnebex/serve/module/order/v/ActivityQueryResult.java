/*
 * Shows the orders found by ActivityOrderQuery. initView first reads the "data" extra and parses
 * its data.list into Order objects in mList, then finds the other views. setView builds
 * AdapterOrder over that same list, so handling an order in the adapter shrinks what this screen
 * shows. The empty-state view is hidden only when parsing added at least one order, and
 * AdapterOrder's callback shows it again when the list runs out. The back-to-list button opens
 * MainActivity after calling ActivityManage.clear.
 */
package com.telnebex.serve.module.order.v;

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

import com.telnebex.serve.MainActivity;
import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.order.entity.Order;
import com.telnebex.serve.util.ActivityManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户查询订单
 */
public class ActivityQueryResult extends TelneBexBaseActivity implements View.OnClickListener {
    TextView title;
    ImageView back;

    RecyclerView recy;
    AdapterOrder adapter;

    Button backOrderList;
    List<Order> mList = new ArrayList<>();
    /**
     * Empty-state view. Its starting visibility comes from the layout, and getData only ever hides
     * it.
     */
    LinearLayout nullData;

    String result = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quert_result);
        initView();
    }

    @Override
    protected void initView() {
        nullData = findViewById(R.id.null_data);
        // nullData is looked up first because getData may hide it. The list is filled before
        // setView hands it to the adapter, so the first rows need no notify call.
        if (getIntent() != null && getIntent().hasExtra("data")) {
            result = getIntent().getStringExtra("data");
            getData();
        }

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        recy = findViewById(R.id.recy);
        backOrderList = findViewById(R.id.back_order_list);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        title.setText("查询结果");
        recy.setLayoutManager(new LinearLayoutManager(this));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter shares mList as filled by getData(). When handling empties the list, the
        // empty-state view shows again.
        adapter = new AdapterOrder(this, mList, new AdapterOrder.OnResult() {
            @Override
            public void succeed() {
                nullData.setVisibility(View.VISIBLE);
            }
        });
        recy.setAdapter(adapter);
        backOrderList.setOnClickListener(this);
    }


    private void getData(){
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getJSONObject and getJSONArray throw when data or list is missing. The catch then
            // leaves mList empty and the empty-state view as the layout set it.
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray list = data.getJSONArray("list");
            int total = data.optInt("total");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    Order order = new Order();
                    JSONObject or = list.getJSONObject(i);
                    // optString and optBoolean fall back to "" and false for absent keys, so a
                    // missing field never stops the parse. A missing Statet gives state "", which
                    // AdapterOrder shows with the finished panel.
                    order.setOrderId(or.optString("OrderId"));
                    order.setId(or.optString("Id"));
                    // Keys cross over: server CreateTime becomes orderTime (when placed) and
                    // server OrderTime becomes yuDingTime. DueName goes to name and Statet to
                    // state.
                    order.setOrderTime(or.optString("CreateTime"));
                    order.setYuDingTime(or.optString("OrderTime"));
                    order.setPhone(or.optString("Phone"));
                    order.setName(or.optString("DueName"));
                    order.setState(or.optString("Statet"));
                    order.setImage(or.optString("Cover"));
                    order.setOrderEndTime(or.optString("ExpireTime"));
                    order.setChuang(or.optBoolean("IsWindow"));
                    order.setWei(or.optBoolean("IsToilet"));
                    order.setFinish(or.optBoolean("IsFinish"));
                    mList.add(order);
                }
                if (mList.size() > 0) {
                    nullData.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_order_list:
                ActivityManage.clear();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
        }
    }
}
