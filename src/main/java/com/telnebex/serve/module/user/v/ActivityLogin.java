/*
 * Signs a user in with phone and password and routes them by the state of their shop. onCreate
 * first asks for location, storage and phone-state permissions, then fills the phone field from
 * UserData. Each onResume fetches a token from the server and stores it in UserData. login()
 * checks the inputs locally, then posts the phone, a triple-hashed password and type 0. On code 0
 * it stores the user's phone, id and shop id and opens the screen matching the returned flags. A
 * successful login also registers the phone number as the JPush alias, posted through mHandler and
 * retried after a timeout.
 */
package com.telnebex.serve.module.user.v;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.telnebex.serve.MainActivity;
import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.util.AppUtil;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.Md5;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */

public class ActivityLogin extends TelneBexBaseActivity implements View.OnClickListener {
    EditText phone;
    EditText pwd;
    TextView register;
    TextView findPwd;
    Button login;
    UserData userData;
    String getPhone = "";
    String getPwd = "";
    private String permissionInfo;
    /**
     * Message type that mHandler turns into a JPush alias call; used both for the first attempt
     * and for the delayed retry.
     */
    private static final int MSG_SET_ALIAS = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set. On API 23 and up it asks, in one request, for any listed
        // permission that is missing.
        getPermissions();
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    protected void initView() {
        phone = findViewById(R.id.phone);
        pwd = findViewById(R.id.pwd);
        register = findViewById(R.id.register);
        findPwd = findViewById(R.id.find_password);
        userData = new UserData(this);

        login = findViewById(R.id.login);
        setView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, including returns from register or password reset, so the stored
        // token is refreshed each time the screen comes back.
        getToken();
    }

    @Override
    protected void setView() {
        login.setOnClickListener(this);
        // Prefills the phone number that a successful login saved through setPhone.
        phone.setText(userData.getPhone());
        register.setOnClickListener(this);
        findPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.login:
                //登录
                login();
                break;
            case R.id.register:
                //注册
                intent = new Intent(this, ActivityRegister.class);
                break;
            case R.id.find_password:
                intent = new Intent(this, ActivityFindPassword.class);
                break;
        }
        // Only the register and find-password branches set intent; login starts its own activities
        // from the request callback.
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void login() {
        getPhone = phone.getText().toString().trim();
        getPwd = pwd.getText().toString().trim();
        // Checks run in order and stop at the first failure: empty phone, phone not matching
        // AppUtil.phoneType, then a password length outside 6 to 16. A request is sent only when
        // all pass. For example, a 5-character password shows the hint and clears the field.
        if ("".equals(getPhone)) {
            phone.setHint("请输入手机号");
            phone.setHintTextColor(getResources().getColor(R.color.text_toast));
            phone.setText("");
        } else if (!getPhone.matches(AppUtil.phoneType)) {
            ToastUtil.show(this, "输入的手机号不正确");
            phone.setText("");
        } else if ("".equals(getPwd) || getPwd.length() < 6 || getPwd.length() > 16) {
            pwd.setHint("请输入6-16位字母/数字");
            pwd.setHintTextColor(getResources().getColor(R.color.text_toast));
            pwd.setText("");
        } else {
            Map<String, String> map = new TreeMap<>();
            map.put("phone", getPhone);
            // Hashed with the same three nested Md5.MD5 calls that ActivityFindPassword applies to
            // a new password.
            map.put("pwd", Md5.MD5(Md5.MD5(Md5.MD5(getPwd))));
            map.put("type","0");
            new Model().send(map, new OnRequestCallBack() {
                @Override
                public void onResult(String result) {
                    LogUtil.d("TAG", result);
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject data = object.optJSONObject("data");
                        int code = object.optInt("code");
                        switch (code) {
                            case 0:
                                // The alias is requested before the routing below, which may
                                // return early, so every successful login requests it.
                                setAlias(getPhone);
                                userData.setPhone(getPhone);
                                userData.setUserId(data.optString("Id"));
                                // A user without a shop goes to ActivityToastInfo. With a shop,
                                // Mid is stored first, then IsAudit true opens
                                // ActivityStateExamine with no extras.
                                if (!data.optBoolean("IsHaveShop")) {
                                    Intent intent = new Intent(ActivityLogin.this, ActivityToastInfo.class);
                                    startActivity(intent);
                                } else {
                                    new UserData(ActivityLogin.this).setMid(data.optString("Mid"));
                                    if (data.optBoolean("IsAudit")) {
                                        //审核中
                                        Intent intent = new Intent(ActivityLogin.this, ActivityStateExamine.class);
                                        startActivity(intent);
                                    } else {
                                        //  未通过
                                        Intent intent = new Intent(ActivityLogin.this, ActivityStateExamine.class);
                                        intent.putExtra("data", data.toString());
                                        int state;
                                        // The first false flag picks the step: basis gives 1,
                                        // address 2, images 3. For example, IsSetBasis true and
                                        // IsSetAddress false gives state 2. If all three are true,
                                        // the examine screen is skipped and MainActivity opens
                                        // instead.
                                        if (!data.optBoolean("IsSetBasis")) {
                                            //基础信息
                                            state = 1;
                                        } else if (!data.optBoolean("IsSetAddress")) {
                                            //补充地址
                                            state = 2;
                                        } else if (!data.optBoolean("IsSetImg")) {
                                            //补充身份证
                                            state =3;
                                        }else {
                                            //通过
                                            Intent intent2 = new Intent(ActivityLogin.this, MainActivity.class);
                                            startActivity(intent2);
                                            return;
                                        }
                                        intent.putExtra("state",state);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            // Codes 8 and 9 get specific toasts; any other non-zero code gives no
                            // feedback.
                            case 8:
                                ToastUtil.show(ActivityLogin.this, "账号不存在");
                                break;
                            case 9:
                                ToastUtil.show(ActivityLogin.this, "密码错误");
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(ActivityLogin.this, "网络异常");
                    }
                }

                @Override
                public void onFailure() {

                }
            }, "https://api.service.example/api/Other/Login");
        }

    }

    private void getToken() {
        Map<String,String> map = new TreeMap<>();
        map.put("url","/api/Other/GetQiNiuToken");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Stores the data field through UserData on each resume; a body that is not
                    // JSON leaves the earlier value in place.
                    new UserData(ActivityLogin.this).setToken(object.optString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.service.example/api/Other/GetQiNiuToken");
    }

    private void setAlias(String alias) {
        LogUtil.d("TAG","ALIAS=="+alias);
        // An empty alias is refused with a toast. Otherwise the JPush call is deferred through
        // mHandler rather than made here, so the first attempt and the timeout retry share one
        // path.
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(this,"设置失败",Toast.LENGTH_SHORT).show();
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("TAG", logs);
                    //  记录别名设置成功的状态
                    new UserData(ActivityLogin.this).setTag(true);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("TAG", logs);
                    //  延迟 60 秒来调用 Handler 设置别名
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
        }
    };

    /**
     * Handler bound to the looper of the thread that creates the activity. The alias message
     * carries the alias string in obj, which is cast back here, and tags are passed as null.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("TAG", "Set alias in handler.");
                    //  调用 JPush API 设置 Alias
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i("TAG", "Unhandled msg - " + msg.what
                    );
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissions() {
        // Runtime permission requests exist only from API 23; below that nothing is asked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            /*
             * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
             */
			// 定位精确位置
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }




            /*
             * 读写权限和电话状态权限非必要权限(建议授予)
             */
			// 读写权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
			// 读取电话状态权限
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }

            // All missing permissions go out in one request with code 10012; nothing is requested
            // if the list is empty.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 10012);
            }
        }
    }


    /**
     * Returns false only when the permission was missing and has been added to the list. True
     * means it was not added, because it is already granted or a rationale should be shown.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)){
                return true;
            }
            permissionsList.add(permission);
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {

    }
}
