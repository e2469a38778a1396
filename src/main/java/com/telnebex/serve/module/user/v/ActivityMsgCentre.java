/*
 * Shows the user's messages in a pull-to-refresh list loaded ten at a time. getData() posts the
 * user id, the shop id and a page number derived from the current item count. It appends each
 * returned entry to mList as a Msg and notifies the adapter. onResume and onRefresh clear the list
 * and load again from page 1, while onLoad fetches the next page. The pull indicator is closed
 * with finishPull when a page arrives, when nothing more is available, or when the request fails.
 */
package com.telnebex.serve.module.user.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaosu.pulllayout.PullLayout;
import com.xiaosu.pulllayout.base.BasePullLayout;
import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.user.entity.Msg;
import com.telnebex.serve.module.user.v.adapter.AdapterMsgCentre;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 */

public class ActivityMsgCentre extends TelneBexBaseActivity implements BasePullLayout.OnPullCallBackListener {
    ImageView back;
    RecyclerView recy;
    TextView title;
    PullLayout pullLayout;
    AdapterMsgCentre adapter;
    /**
     * The same list instance is given to the adapter; each clear or append below is followed by
     * notifyDataSetChanged.
     */
    List<Msg> mList = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_centre);
        initView();
    }

    @Override
    protected void initView() {
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        recy = findViewById(R.id.recy);
        pullLayout = findViewById(R.id.pull);
        setView();
    }

    @Override
    protected void setView() {
        title.setText("消息中心");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recy.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterMsgCentre(this,mList);
        recy.setAdapter(adapter);
        pullLayout.setOnPullListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before getData() makes the item count 0, so the request asks for page 1. The
        // screen reloads from the start each time it returns to the foreground.
        mList.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    private void getData(){
        Map<String,Object> map = new TreeMap<>();
        map.put("userid",new UserData(this).getUserId());
        map.put("shopid",new UserData(this).getMid());
        // Page number from the item count with integer division: 0 items gives page 1, 10 gives
        // page 2, and 25 gives page 3.
        map.put("index",adapter.getItemCount()/10+1);
        map.put("size",10);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    if (code == 0){
                        JSONObject data = object.getJSONObject("data");
                        // When the server's total is already covered by the loaded items, nothing
                        // is added and the user is told there is no more data. For example, a
                        // total of 20 with 20 items shown stops here.
                        if (data.optInt("total")<= adapter.getItemCount()){
                            ToastUtil.show(ActivityMsgCentre.this,"没有更多数据");
                            pullLayout.finishPull();
                        }else {
                            JSONArray array = data.getJSONArray("list");
                            if (array != null){
                                for (int i=0;i<array.length();i++){
                                    Msg msg = new Msg();
                                    JSONObject msgJ = array.getJSONObject(i);
                                    msg.setId(msgJ.optString("Id"));
                                    msg.setTitle(msgJ.optString("MsgTypeTxt"));
                                    msg.setContent(msgJ.optString("Content"));
                                    msg.setTime(msgJ.optString("CreateTimeTxts"));
                                    // Each entry maps Id, MsgTypeTxt, Content and CreateTimeTxts
                                    // onto the Msg fields and is appended after the existing
                                    // items.
                                    mList.add(msg);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            pullLayout.finishPull();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // A failed request only closes the pull indicator; the list keeps what it already
                // had.
                pullLayout.finishPull();
            }
        }, "http://api.service.example/api/Other/GetMsgByPage");
    }
    @Override
    public void onRefresh() {
        mList.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoad() {
        getData();
    }
}
