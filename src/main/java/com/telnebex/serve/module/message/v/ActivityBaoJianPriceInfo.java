/*
 * Lets a merchant set the price of a private-room time slot: a start hour and an end hour picked
 * from two spinners, a starting price and a price for time past the slot. initView reads the views
 * and puts hour listeners on both spinners, then calls setView. setView prefills the form from
 * intent extras when the screen opens on an existing entry. The Save button sends every field
 * through Model.send, and the screen closes only when the server reply has code 0.
 */
package com.telnebex.serve.module.message.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBaoJianPriceInfo extends TelneBexBaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title;
    Spinner startTime, endTime;
    EditText startPrice, outTimePrice;
    //开始,结束时间
    int startT, endT;
    /**
     * Each hour listener rewrites these texts from the spinner position, so they hold the value
     * that is sent; "00:00" stands until a listener or an extra replaces it.
     */
    String startTimeText = "00:00", endTimeText = "00:00";
    /**
     * id comes from the "id" extra and is sent as "cid"; tId comes from the "tId" extra and is
     * sent as "id", and both stay empty when their extra is absent.
     */
    String id = "";
    String tId = "";
    Button addPrice;
    //资源数组
    String[] arr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baojian_price_info);
        initView();
    }

    @Override
    protected void initView() {
        //获取资源数组
        arr = getResources().getStringArray(R.array.time);
        if (getIntent() != null) {
            if (getIntent().hasExtra("id")) {
                id = getIntent().getStringExtra("id");
            }
        }
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        startPrice = findViewById(R.id.startprice);
        outTimePrice = findViewById(R.id.out_time_price);
        // Makes the last hour of the day the default end, which assumes the spinner has at least
        // 24 entries; an "endTime" extra in setView can override it.
        endTime.setSelection(23);
        startTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                startT = position;
                // The text comes from the index, not from the array entry: position 7 gives
                // "07:00" and position 14 gives "14:00".
                if (position < 10) {
                    startTimeText = "0" + position + ":00";
                } else {
                    startTimeText = position + ":00";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        endTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                endT = position;
                if (position < 10) {
                    endTimeText = "0" + position + ":00";
                } else {
                    endTimeText = position + ":00";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        addPrice = findViewById(R.id.add_price);
        setView();
    }


    @Override
    protected void setView() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("startTime")) {
                //获取开始时间
                startTimeText = getIntent().getStringExtra("startTime");
                // The "0"-prefixed match for the first ten indices implies those array entries are
                // written without a leading zero. If no entry matches, the selection does not
                // change. The loop reads arr[0..23], so the array needs 24 or more entries.
                for (int i = 0; i < 24; i++) {
                    if (i < 10) {
                        LogUtil.d("TAG", startTimeText + "---0" + arr[i]);
                        if (startTimeText.equals("0" + arr[i])) {
                            startTime.setSelection(i);
                        }
                    } else {
                        if (startTimeText.equals(arr[i])) {
                            startTime.setSelection(i);
                        }
                    }
                }
            }
            if (getIntent().hasExtra("endTime")) {
                //获取结束时间
                endTimeText = getIntent().getStringExtra("endTime");
                for (int i = 0; i < 24; i++) {
                    if (i < 10) {
                        if (endTimeText.equals("0" + arr[i])) {
                            endTime.setSelection(i);
                        }
                    } else {
                        if (endTimeText.equals(arr[i])) {
                            endTime.setSelection(i);
                        }
                    }
                }
            }
            //获取起步价
            startPrice.setText(getIntent().getStringExtra("startPrice"));
            //获取超出时间后的价格
            outTimePrice.setText(getIntent().getStringExtra("overPrice"));
            if (getIntent().hasExtra("tId")) {
                tId = getIntent().getStringExtra("tId");
            }
        }

        title.setText("包间价格设置");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        addPrice.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_price:
                //添加包间价格
                addPrice();
                break;
        }
    }

    private void addPrice() {
        // Equal hours are rejected too: start 10 with end 10 shows the toast and sends nothing.
        // Until a listener has fired, both fields are 0.
        if (endT <= startT) {
            ToastUtil.show(this, "结束时间不能小于开始时间");
            return;
        }
        // A TreeMap hands the parameters to Model.send sorted by key name, not in the order they
        // are put in.
        Map<String, Object> map = new TreeMap<>();
        map.put("id", tId);
        //商家id
        map.put("mid", new UserData(this).getMid());
        //开始时间
        map.put("statime", startTimeText);
        //结束时间
        map.put("endtime", endTimeText);
        map.put("cid", id);
        //起步价
        map.put("startprice", startPrice.getText().toString());
        //超出时间后的价格
        map.put("overtimeprice", outTimePrice.getText().toString());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    // optInt yields 0 when "code" is missing, so a reply without a code also
                    // closes the screen; any other code leaves the form open with no message.
                    int code = new JSONObject(result).optInt("code");
                    if (code == 0) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a failed request the form stays open with nothing shown to the user.
            @Override
            public void onFailure() {

            }
        }, "https://api.service.example/api/Merchant/AddCharge");
    }
}
