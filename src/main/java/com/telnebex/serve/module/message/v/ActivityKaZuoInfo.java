/*
 * Shows the card-seat summary: reserved, used and remaining counts, minimum spend, total rooms,
 * first picture and chosen facility names. Data is fetched again in every onResume, so returning
 * from the edit screens shows fresh values. The raw SeatInfo JSON and the room total are handed to
 * the state screen.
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

public class ActivityKaZuoInfo extends TelneBexBaseActivity implements View.OnClickListener {

    ImageView back, right;
    TextView title;
    SimpleDraweeView image;
    TextView total, yudingNum, shiyongNum, shengyuNum, price;
    RecyclerView recy;
    AdapterText adapter;
    /**
     * Names of the facilities whose FkId is set, shown three per row.
     */
    List<String> mList = new ArrayList<>();
    /**
     * The SeatInfo object as JSON text, filled only after a successful load.
     */
    String stateInfo = "";//状态弹窗内容
    /**
     * ParlorNum from the last load, passed to the state screen as total.
     */
    int totalText = 0;
    LinearLayout state;
    ImageView edit;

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
        yudingNum = findViewById(R.id.yuding_num);
        shiyongNum = findViewById(R.id.shiyong_num);
        shengyuNum = findViewById(R.id.shengyu_num);
        recy = findViewById(R.id.recy);
        price = findViewById(R.id.price);
        state = findViewById(R.id.state);
        edit = findViewById(R.id.edit);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        title.setText("卡座信息");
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
            case R.id.right:
                intent = new Intent(this, ActivityEditKaZuo.class);
                startActivity(intent);
                break;
            case R.id.edit:
                intent = new Intent(this, ActivityStateAlter.class);
                // The empty id and type 0 go with the raw SeatInfo text.
                intent.putExtra("id", "");
                intent.putExtra("state", stateInfo);
                intent.putExtra("type", 0);
                intent.putExtra("total", totalText);
                // Opens the state screen only after data has loaded. Before that, stateInfo is
                // still empty.
                if(!"".equals(stateInfo))
                    startActivity(intent);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before reloading so the facility names are not listed twice after each resume.
        mList.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    private void getData() {
        Map map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        map.put("type", 0);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    if (code == 0) {
                        JSONObject data = object.getJSONObject("data");
                        // getJSONObject throws when SeatInfo is absent. The catch then skips the
                        // rest of the update, leaving stateInfo unchanged.
                        JSONObject model=data.getJSONObject("SeatInfo");
                        stateInfo=model.toString();
                        yudingNum.setText(model.optInt("ReserveNum")+"");
                        shiyongNum.setText(model.optInt("UseNum")+"");
                        shengyuNum.setText(model.optInt("SurplusNum")+"");

                        JSONObject info = data.optJSONObject("Commodity");
                        if (info != null) {
                            price.setText(info.optInt("MinConsumption") + "");
                            // Cached separately for the state screen, because total only holds the
                            // formatted label.
                            totalText=info.optInt("ParlorNum");
                            total.setText("数量:"+info.optInt("ParlorNum")+"间");
                        }

                        JSONArray imageArr = data.optJSONArray("ImgList");
                        if (imageArr != null && imageArr.length() > 0)
                            image.setImageURI(imageArr.getJSONObject(0).optString("HttpsPath"));

                        JSONArray f = data.getJSONArray("FacilityList");
                        if (f != null && f.length() > 0) {
                            JSONArray arr = f.getJSONObject(0).getJSONArray("Value");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject value = arr.getJSONObject(i);
                                // optString turns a JSON null FkId into "null", so only chosen
                                // facilities are listed.
                                if(!"null".equals(value.optString("FkId")))
                                    mList.add(value.optString("ShowTxt"));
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
        }, "https://api.service.example/api/Merchant/GetSpecialParlorInfo");
    }
}
