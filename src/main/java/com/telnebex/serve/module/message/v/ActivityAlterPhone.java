/*
 * Changes the shop's phone number. confirm checks the entered number against AppUtil.phoneType
 * and, if it matches, sends it with the stored mid. The screen closes when the server answers code
 * 0 and shows the server's msg otherwise. toPhone opens the dialer with a fixed number.
 */
package com.telnebex.serve.module.message.v;

import android.content.Intent;
import android.net.Uri;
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
import com.telnebex.serve.util.AppUtil;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改电话页面
 */

public class ActivityAlterPhone extends TelneBexBaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    EditText phone;
    Button confirm;
    TextView toPhone;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_phone);
        initView();
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        phone = findViewById(R.id.phone);
        confirm = findViewById(R.id.confirm);
        toPhone = findViewById(R.id.toPhone);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText("修改电话");
        confirm.setOnClickListener(this);
        toPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                confirm();
                break;
            case R.id.toPhone:
                // ACTION_DIAL only fills in the dialer, and the user still places the call, so no
                // call permission is needed.
                Uri uri = Uri.parse("tel:" +"0000-0000000");
                Intent intent = new Intent(Intent.ACTION_DIAL, uri); startActivity(intent);
                break;
        }
    }

    private void confirm() {
        String getPhone = phone.getText().toString();
        // String.matches needs the whole text to fit the pattern. An invalid number stops here
        // with a toast, and no request is sent.
        if (!getPhone.matches(AppUtil.phoneType)) {
            ToastUtil.show(this, "请输入正确的手机号码");
            return;
        }

        Map<String, Object> map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        map.put("phone", getPhone);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.optInt("code") == 0){
                        finish();
                    }else {
                        ToastUtil.show(ActivityAlterPhone.this, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request does nothing, so the screen stays open with no message.
            @Override
            public void onFailure() {

            }
        }, "https://api.merchant-service.example/api/Merchant/EditShopPhone");
    }
}
