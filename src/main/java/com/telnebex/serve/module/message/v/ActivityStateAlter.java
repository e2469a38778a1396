/*
 * Edits the remaining count of a room or seat type and sends it to the server. The intent gives a
 * state JSON, a total, an id and a type. With type 2, the default, the stock table for id is
 * loaded on each resume. The first spinner then picks a day, the second picks a time slot, and
 * their choices put daytype and csid into the shared map that stateAlter later sends. For types 0
 * and 1 the time controls are hidden and the count starts at SurplusNum from the state;
 * kazuoStateAlter sends it. The minus and plus buttons move the count by one. Only a code 0 reply
 * closes the screen.
 */
package com.telnebex.serve.module.message.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.entity.Stock;
import com.telnebex.serve.module.message.entity.StockValue;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 状态更改
 */

public class ActivityStateAlter extends TelneBexBaseActivity implements View.OnClickListener{

    TextView title;
    ImageView back;

    TextView totalNum,num;
    ImageView numJian,numAdd;
    Spinner spinner1,spinner2;
    Button stateAlter;
    LinearLayout time;
    View timeLine;

    /**
     * Parsed from the "state" extra; setView reads SurplusNum from it only when type is not 2.
     */
    JSONObject stateInfo;
    String id = "";
    /**
     * total is the ceiling for the plus button: it comes from the extra and is replaced by
     * TotalNum after getData. numText is the count shown and sent as surplusnum.
     */
    int total = 0,numText = 0;
    int type = 2;

    List<Stock> mList = new ArrayList<>();
    /**
     * Refilled in place on each day choice, never replaced, so adapter2 keeps showing this same
     * list.
     */
    List<StockValue> mListValue = new ArrayList<>();

    ArrayAdapter adapter1,adapter2;

    /**
     * Holds the daytype and csid picked by the spinners until stateAlter adds pid and surplusnum
     * and sends it; getData and kazuoStateAlter use their own local maps instead.
     */
    Map<String,Object> map = new TreeMap<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_alter);

        initView();
    }

    @Override
    protected void initView() {
        if (getIntent() !=null){
            try {
                stateInfo = new JSONObject(getIntent().getStringExtra("state"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Without this extra total stays 0, so plus cannot raise the count until getData sets
            // TotalNum.
            if (getIntent().hasExtra("total"))
                total = getIntent().getIntExtra("total",0);
            id = getIntent().getStringExtra("id");
            if (getIntent().hasExtra("type"))
                type = getIntent().getIntExtra("type",2);
        }
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        totalNum = findViewById(R.id.total_num);
        time = findViewById(R.id.time);
        timeLine = findViewById(R.id.time_line);
        numJian = findViewById(R.id.num_jian);
        numAdd = findViewById(R.id.num_add);
        num = findViewById(R.id.num);
        spinner1 = findViewById(R.id.spinner1);
        spinner2 = findViewById(R.id.spinner2);
        stateAlter = findViewById(R.id.state_alter);

        setView();
    }

    @Override
    protected void setView() {
        // Type 2 shows the time-slot row; other types hide it and start counting from the
        // passed-in state.
        if (type == 2) {
            time.setVisibility(View.VISIBLE);
            timeLine.setVisibility(View.VISIBLE);
        }else {
            time.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
            totalNum.setText(total + "");
            numText = stateInfo.optInt("SurplusNum");
            num.setText(stateInfo.optInt("SurplusNum") + "");
        }
        back.setVisibility(View.VISIBLE);
        title.setText("状态更改");
        back.setOnClickListener(this);
        numJian.setOnClickListener(this);
        numAdd.setOnClickListener(this);
        stateAlter.setOnClickListener(this);

        adapter1 = new ArrayAdapter<>(this, R.layout.adapter_address_text,mList);
        spinner1.setAdapter(adapter1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mListValue.clear();
                // A day with no slots leaves the list empty; the early return then keeps the
                // previous daytype, csid and count.
                mListValue.addAll(mList.get(position).getValues());
                if (mListValue == null || mListValue.size() < 1) {
                    adapter2.notifyDataSetChanged();
                    return;
                }
                // daytype is the spinner position, i.e. the index of the day in the server's
                // InfoList order.
                map.put("daytype",position);
                // The count and csid default to the day's first slot, e.g. slots (a,5) and (b,3)
                // give csid a and count 5.
                numText = mListValue.get(0).getNum();
                map.put("csid",mListValue.get(0).getId());
                num.setText(numText + "");
                // The time spinner shows the new day's first slot too, so the slot shown is the slot saved.
                spinner2.setSelection(0);
                adapter2.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        adapter2 = new ArrayAdapter<>(this,R.layout.adapter_address_text,mListValue);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a slot replaces csid and the count with that slot's values.
                map.put("csid",mListValue.get(position).getId());
                numText = mListValue.get(position).getNum();
                num.setText(numText + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (type == 2) {
            // the stock list is reloaded on every resume
            mList.clear();
            // adapter1 is notified only once the answer is parsed, so the spinner keeps the
            // cleared list until then.
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.num_jian:
                // Minus stops at 0.
                if (numText > 0) {
                    numText--;
                    num.setText(numText + "");
                }
                break;
            case R.id.num_add:
                // Plus stops at total, e.g. with total 10 and count 10 a press changes nothing.
                if (numText < total) {
                    numText++;
                    num.setText(numText + "");
                }
                break;
            case R.id.state_alter:
                // Type 2 sends the stock change; types 0 and 1 send the seat change; any other
                // type does nothing.
                if (type == 2)
                    stateAlter();
                else if (type == 1 || type == 0)
                    kazuoStateAlter();
                break;

        }
    }

    /**
     * 获取囤货表
     */
    private void getData(){
        // This local map shadows the field, so the query sends only cid and leaves the spinner
        // choices untouched.
        Map<String,Object> map = new TreeMap<>();
        map.put("cid",id);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                LogUtil.d("TAG",result + "----state");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // An error answer has no data: getJSONObject throws into the catch below.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    // TotalNum from the server replaces the intent's total and becomes the new
                    // plus limit.
                    total = jsonObject1.optInt("TotalNum");
                    totalNum.setText(total + "");
                    JSONArray jsonArray = jsonObject1.getJSONArray("InfoList");
                    if (jsonArray !=null){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Stock stock = new Stock();
                            stock.setKey(jsonArray.getJSONObject(i).optString("Key"));
                            // Each day entry carries a Value array of slots; a slot's
                            // ChargeStandardId is what later goes out as csid.
                            JSONArray mJsonArray = jsonArray.getJSONObject(i).getJSONArray("Value");
                            List<StockValue> list = new ArrayList<>();
                            for (int j = 0; j < mJsonArray.length(); j++) {
                                StockValue stockValue = new StockValue();
                                JSONObject mJsonObject = mJsonArray.getJSONObject(j);
                                stockValue.setId(mJsonObject.optString("ChargeStandardId"));
                                stockValue.setNum(mJsonObject.optInt("SurplusNum"));
                                stockValue.setTime(mJsonObject.optString("Time"));
                                list.add(stockValue);
                            }
                            stock.setValues(list);
                            mList.add(stock);
                        }
                        adapter1.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {

            }
        },"http://api.merchant-service.example/api/Merchant/GetParlorRepertory");
    }

    /**
     * 包间-状态更改
     */
    private void stateAlter() {
        // Sent together with the daytype and csid already in the map; if no day was ever selected,
        // those keys are absent.
        map.put("pid",id);
        map.put("surplusnum",numText);

        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                LogUtil.d("TAG",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // The screen closes only on code 0; otherwise it stays open with the edited
                    // count.
                    if (code == 0)
                        finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        },"https://api.merchant-service.example/api/Merchant/EditParloDynamicInfo");
    }

    /**
     * 卡座-状态更改
     */
    private void kazuoStateAlter() {
        // A fresh map, so no daytype or csid from the spinners is included.
        Map<String,Object> map = new TreeMap<>();
        map.put("mid",new UserData(this).getMid());
        map.put("type",type);
        // Reserve and use counts are always sent as 0; only the remaining count varies.
        map.put("reservenum",0);
        map.put("usenum",0);
        map.put("surplusnum",numText);

        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                LogUtil.d("TAG",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Closes on code 0, as in stateAlter.
                    if (code == 0)
                        finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        },"https://api.merchant-service.example/api/Merchant/EditSpecialParloDynamicInfo");
    }
}
