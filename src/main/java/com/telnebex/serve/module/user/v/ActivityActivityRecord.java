/*
 * Lists the platform activities this shop has joined and offers a button to join another. getData
 * posts the shop's mid and turns each entry of the reply's "data" array into one two-line string
 * in mList. The ArrayAdapter reads mList directly, so the list is refilled in place and then
 * redrawn. Because loading runs in onResume, returning from ActivityAddActivity reloads the list.
 */
package com.telnebex.serve.module.user.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.v.ActivityAddActivity;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动记录: the platform activities the shop has joined, and the way to join another.
 */
public class ActivityActivityRecord extends TelneBexBaseActivity {
    ImageView back;
    TextView title;
    ListView list;
    TextView nullData;
    Button addActivity;
    /**
     * The adapter reads this list by reference, so it must be changed in place and never replaced.
     */
    List<String> mList = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_record);
        initView();
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        list = findViewById(R.id.list);
        nullData = findViewById(R.id.null_data);
        addActivity = findViewById(R.id.add_activity);
        setView();
    }

    @Override
    protected void setView() {
        title.setText("活动记录");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // simple_list_item_1 holds one TextView. The "\n" inside each string is what splits a row
        // into two lines.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mList);
        list.setAdapter(adapter);
        addActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is awaited; onResume reloads the list when this screen returns.
                startActivity(new Intent(ActivityActivityRecord.this, ActivityAddActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes to the front, including the first time.
        getData();
    }

    private void getData() {
        // A TreeMap keeps request parameters sorted by key.
        Map<String, String> map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        // A successful reply replaces the whole list rather than appending to it.
                        mList.clear();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            // For Title "T", StartTime "S" and EndTime "E", the row reads "T",
                            // then "S 至 E" on a second line. optString turns a missing field into
                            // "".
                            mList.add(o.optString("Title") + "\n" + o.optString("StartTime") + " 至 " + o.optString("EndTime"));
                        }
                        adapter.notifyDataSetChanged();
                        // The empty hint is updated only after a successful reply. Until then it
                        // keeps the visibility set in the layout.
                        nullData.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the previous rows stay on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.shop-service.example/api/Merchant/GetJoinActivityList");
    }
}
