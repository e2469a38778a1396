/*
 * Screen where the merchant types a keyword and searches their shop orders. query builds the
 * request parameters from the stored merchant id and the typed text, then sends them through
 * Model. On a code of 0 it passes the raw response string unchanged to ActivityQueryResult under
 * the "data" extra, which parses it there. Any other code shows the server's msg as a toast.
 */
package com.telnebex.serve.module.order.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrderQuery extends TelneBexBaseActivity{


    TextView title;
    ImageView back;
    EditText info;
    Button query;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_query);
        initView();
    }

    @Override
    protected void initView() {
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        query = findViewById(R.id.query) ;
        setView();
    }

    @Override
    protected void setView() {
        title.setText("查询订单");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query();
            }
        });
        // info is looked up here, after the listeners are set; query reads it only on a click, and
        // by then this line has run.
        info = findViewById(R.id.info);
    }

    private void query(){
        // TreeMap hands send the parameters in sorted key order. index, size and status are sent
        // as empty strings, and keyval carries the typed text, which may itself be empty.
        Map<String,String> map = new TreeMap();
        map.put("mid",new UserData(this).getMid());
        map.put("index","");
        map.put("size","");
        map.put("status","");
        map.put("keyval",info.getText().toString());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // The whole response, not just its data part, is forwarded, because
                    // ActivityQueryResult looks for data.list inside it.
                    if(code == 0){
                        Intent intent = new Intent(ActivityOrderQuery.this,ActivityQueryResult.class);
                        intent.putExtra("data",result);
                        startActivity(intent);
                    }else{
                        ToastUtil.show(ActivityOrderQuery.this,jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A non-JSON response gets the same message as a transport failure.
                    e.printStackTrace();
                    ToastUtil.show(ActivityOrderQuery.this, "网络异常");
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.shopserve.example/api/Merchant/GetShopOrderList");
    }
}
