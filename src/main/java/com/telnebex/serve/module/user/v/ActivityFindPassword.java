/*
 * Resets the account password through an SMS code in two requests. getCode() sends the entered
 * phone number to the SendResetSms endpoint. On success it locks the phone field, records in
 * isCode whether the server confirmed the code, and starts a 60-second countdown. button() then
 * posts the captured number, the hashed new password and the typed code to ResetPwd, and closes
 * the screen when the server answers code 0. The countdown is shared state: a background thread
 * decrements time and posts message 123 each second, and mHandler redraws the code button from
 * time.
 */
package com.telnebex.serve.module.user.v;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.Md5;
import com.telnebex.serve.util.ToastUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFindPassword extends TelneBexBaseActivity implements View.OnClickListener{
    ImageView back;
    TextView title;
    EditText phone;
    EditText pwd;
    EditText code;
    Button getCode;
    Button button;
    /**
     * Phone number captured by getCode(). button() sends this value, not the current field text,
     * so the reset goes to the number the code was requested for.
     */
    String getPhone;
    String getPwd = "";
    /**
     * Set from the boolean result field of a successful send-SMS response. Both submit-button
     * checks require it, so the submit button stays disabled until a code request has succeeded
     * with result true.
     */
    boolean isCode = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initView();

    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        phone = findViewById(R.id.phone);
        pwd = findViewById(R.id.pwd);
        code = findViewById(R.id.code);
        getCode = findViewById(R.id.get_code);
        button = findViewById(R.id.button);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        // Any intent carrying a title extra gets the change-password heading; only the extra's
        // presence is checked, not its value.
        if (getIntent() != null && getIntent().hasExtra("title")) {
            title.setText("修改密码");
        } else {
            title.setText("找回密码");
        }
        back.setOnClickListener(this);
        button.setOnClickListener(this);
        // Both buttons start unclickable. The watchers below enable them, and for the code button
        // so does the countdown handler.
        button.setClickable(false);
        getCode.setOnClickListener(this);
        getCode.setClickable(false);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String p = s.toString();
                // Only a number matching AppUtil.phoneType enables the code button. The phone
                // field is disabled during the countdown, so the user cannot change the number
                // then.
                if (p.matches(AppUtil.phoneType)) {
                    getCode.setBackgroundResource(R.drawable.button_true);
                    getCode.setClickable(true);
                } else {
                    getCode.setBackgroundResource(R.drawable.get_code_false);
                    getCode.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String c = s.toString();
                // Same rule as the password watcher, with this field's new text standing in for
                // the code: a valid phone, a password of 6 to 16 characters, exactly 6 code
                // characters and a confirmed code request. For example, a 5-character password
                // keeps the button disabled even with a full code.
                if (phone.getText().toString().matches(AppUtil.phoneType) && pwd.length() >= 6 && pwd.length() <= 16 && c.length() == 6 && isCode) {
                    button.setBackgroundResource(R.drawable.button_true);
                    button.setClickable(true);
                } else {
                    button.setClickable(false);
                    button.setBackgroundResource(R.drawable.button_false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String p = s.toString();
                // Mirrors the code watcher so the button state is recomputed whichever of the two
                // fields is edited last.
                if (phone.getText().toString().matches(AppUtil.phoneType) && p.length() >= 6 && p.length() <= 16 && code.length() == 6 && isCode) {
                    button.setBackgroundResource(R.drawable.button_true);
                    button.setClickable(true);
                } else {
                    button.setClickable(false);
                    button.setBackgroundResource(R.drawable.button_false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.get_code:
                //获取验证码
                getCode();
                break;
            case R.id.button:
                button();
                break;
                case R.id.back:
                    finish();
                    break;
        }
    }

    private void button() {
        Map<String,String> map = new TreeMap<>();
        getPwd = pwd.getText().toString().trim();
        map.put("phone",getPhone);
        // The new password is hashed by three nested Md5.MD5 calls before sending, so the plain
        // text never goes into the request map.
        map.put("newPwd", Md5.MD5(Md5.MD5(Md5.MD5(getPwd))));
        map.put("code",code.getText().toString().trim());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    // Code 0 means the reset succeeded and the screen closes; any other code shows
                    // the server's msg text. A body that is not JSON is only logged.
                    switch (code){
                        case 0:
                            finish();
                            break;
                            default:
                                ToastUtil.show(ActivityFindPassword.this,object.optString("msg"));
                                break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.service.example/api/Other/ResetPwd");
    }


    /**
     * Seconds left in the resend countdown. It is written by the countdown thread, the success
     * callback and onDestroy, and read by mHandler.
     */
    int time = 60;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ends the countdown thread
        time = 0;
    }

    public void getCode() {
        getPhone = phone.getText().toString().trim();
        Map<String,String> map = new TreeMap<>();
        map.put("phone",getPhone);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                LogUtil.d("TAG",result+"----");
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code");
                    switch (code){
                        case 0:
                            // Reset to 60 before the thread starts, so each successful request
                            // gives a full countdown.
                            time = 60;
                            isCode = obj.optBoolean("result");
                            // The phone field and code button stay locked until the handler sees
                            // time reach 0.
                            phone.setEnabled(false);
                            getCode.setClickable(false);
                            getCode.setBackgroundResource(R.drawable.get_code_false);
                            new Thread(){
                                @Override
                                public void run() {
                                    // Decrements before posting, so the button first reads 59s.
                                    // The message posted when time reaches 0 restores the button
                                    // and unlocks the phone field.
                                    while (time > 0) {
                                        time--;
                                        try {
                                            mHandler.sendEmptyMessage(123);
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }.start();
                            break;
                            default:
                                break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.service.example/api/Other/SendResetSms");
    }
    /**
     * Created on the activity's thread, so the countdown thread's messages are handled there and
     * may touch the views. It reads time when a message is handled, not the value at the moment of
     * posting.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (time == 0) {
                getCode.setText("获取验证码");
                getCode.setBackgroundResource(R.drawable.button_true);
                getCode.setClickable(true);
                phone.setEnabled(true);
            } else {
                getCode.setText(time + "s后重试");
            }
            return false;
        }
    });
}
