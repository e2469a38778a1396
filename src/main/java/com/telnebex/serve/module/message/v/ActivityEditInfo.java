/*
 * Edits the shop intro. initView binds the back button, title, text field and confirm button, and
 * setView wires their clicks. Confirm sends the member id and the entered text in one request. A
 * code of 0 closes the screen, and any other code shows the server's msg as a toast.
 */
package com.telnebex.serve.module.message.v;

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

public class ActivityEditInfo extends TelneBexBaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    EditText info;
    Button confirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        initView();
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        info = findViewById(R.id.info);
        confirm = findViewById(R.id.confirm);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        title.setText("编辑简介");
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                confirm();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    private void confirm() {
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        // The text is sent exactly as typed, empty or not, since nothing checks it first.
        map.put("intro", info.getText().toString());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A network failure or a response that is not valid JSON shows nothing and
                    // leaves the screen open.
                    if (obj.optInt("code") == 0) {
                        finish();
                    } else {
                        ToastUtil.show(ActivityEditInfo.this, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.shop.example/api/Merchant/EditShopIntro");
    }
}
