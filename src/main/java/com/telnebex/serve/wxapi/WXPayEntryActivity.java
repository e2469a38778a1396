/*
 * Recharge screen: the user types a whole amount, confirm posts an order request to the server,
 * and the signed fields from a successful reply go to WXPay to start payment. onResume creates the
 * SDK handle, refreshes the balance through getData and lets the SDK route the current intent to
 * onResp. onResp shows the success dialog when errCode is 0. onNewIntent relies on api having been
 * set by an earlier onResume.
 */
package com.telnebex.serve.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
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

/**
 * 微信手机支付页面
 */

public class WXPayEntryActivity extends TelneBexBaseActivity implements View.OnClickListener, IWXAPIEventHandler {

    TextView title;
    ImageView back;
    EditText money;
    Button confirm;
    TextView balance;
    WebView webView;
    TextView zengsongMoney;
    Dialog dialog;
    /**
     * Created in onResume; handleIntent uses it to dispatch SDK results to onReq and onResp.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        initView();
    }

    @Override
    protected void initView() {
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        money = findViewById(R.id.money);
        confirm = findViewById(R.id.confirm);
        balance = findViewById(R.id.balance);
        zengsongMoney = findViewById(R.id.zengsong_money);

        // The dialog is built once here and only shown by onResp, so onResp depends on initView
        // having run from onCreate.
        dialog = new Dialog(this, R.style.SetDialog);
        dialog.setContentView(R.layout.dialog_yes);
        LinearLayout price=dialog.findViewById(R.id.price);
        // INVISIBLE hides the price row but keeps its space in the dialog layout.
        price.setVisibility(View.INVISIBLE);
        webView = findViewById(R.id.web_view);

        setView();
    }

    @Override
    protected void setView() {
        title.setText("充值");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);
        webView.loadUrl("http://api.appserver.example/Configure/RuleExplain/Recharge");
        webView.getSettings().setJavaScriptEnabled(true);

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
        }
    }

    /**
     * 确认充值
     */

    private void confirm() {
        // Empty input only shows a prompt; otherwise the text is parsed as an int, e.g. "50" gives
        // 50, and 0 or negative values are stopped before any request is made.
        if ("".equals(money.getText().toString())) {
            ToastUtil.show(WXPayEntryActivity.this, "请输入金额");
        } else {
            int getMoney = Integer.valueOf(money.getText().toString());
            if (getMoney < 1) {
                ToastUtil.show(this, "充值金额不能小于1");
            } else {

                // TreeMap iterates its keys in sorted order: money, ptype, userid.
                Map<String, Object> map = new TreeMap<>();
                map.put("userid", new UserData(WXPayEntryActivity.this).getUserId());
                map.put("money", getMoney);
                map.put("ptype", "2");
                new Model().send(map, new OnRequestCallBack() {
                    @Override
                    public void onResult(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            LogUtil.d("TAG", s);
                            // Only code 0 leads to payment; any other code, and onFailure, change
                            // nothing on screen.
                            if (object.optInt("code") == 0) {
                                JSONObject jo = object.getJSONObject("data");
                                WXPay wxPay = new WXPay();
                                wxPay.pay(jo.optString("sign"),jo.optString("timestamp"),jo.optString("noncestr"),jo.optString("prepayid"));

                            }

                        } catch (JSONException e) {
                            // Text that is not JSON, or a reply without a data object, ends here
                            // and is only printed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                }, "http://api.appserver.example/api/Other/AppRechargeOrder");


            }


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("TAG", "回调成功");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh handle is made on every resume, before handleIntent, so onNewIntent later finds
        // api set.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        getData();

        // If the intent carries a payment result, the SDK calls onResp with it.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the handleIntent in the following
        // onResume sees it as well.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // errCode 0 is the SDK's success code; cancel and error codes leave the screen unchanged.
        if (baseResp.errCode == 0) {

            // The same result can be delivered twice, once from onNewIntent and again from
            // onResume, and this check stops a second show.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

    }

    /**
     * 获取充值余额数据
     */

    private void getData() {
        Map<String, Object> params = new TreeMap<>();
        params.put("mid", new UserData(WXPayEntryActivity.this).getMid());
        new Model().send(params, new OnRequestCallBack() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 0) {
                        JSONObject jo = object.getJSONObject("data");
                        // optInt falls back to 0, so a reply without RechargeGold displays "0".
                        balance.setText(jo.optInt("RechargeGold") + "");
                        zengsongMoney.setText(jo.optInt("WillExpireGold") + "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.appserver.example/api/Merchant/GetMerchantGoldInfo");
    }
}
