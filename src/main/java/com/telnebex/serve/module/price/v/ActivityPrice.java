/*
 * Screen where a merchant places a bid. It shows the bidding rules in a web view, refreshes the
 * merchant's gold balances each time it resumes, and posts the typed amount as a bid. onCreate
 * inflates the layout, initView binds the widgets and builds the success dialog, and setView wires
 * the listeners and the input check. That check keeps the confirm button unclickable until the
 * amount field holds a value of at least 10. A successful bid shows the dialog and stores the
 * returned order number in orderId.
 */
package com.telnebex.serve.module.price.v;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ActivityPrice extends TelneBexBaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    EditText price;
    LinearLayout text;
    Button confirm;
    WebView webView;
    /**
     * Confirmation dialog built once in initView and shown only when a bid request returns code 0.
     */
    Dialog dialog;
    TextView balance;
    TextView zengsongMoney;
    /**
     * Order number taken from the most recent successful bid response.
     */
    String orderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price);
        initView();
    }

    @Override
    protected void initView() {
        // The dialog is built here rather than on each bid, so every successful bid reuses the
        // same instance.
        dialog = new Dialog(this, R.style.SetDialog);
        dialog.setContentView(R.layout.dialog_yes);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        price = findViewById(R.id.price);
        text = findViewById(R.id.text);
        confirm = findViewById(R.id.confirm);
        webView = findViewById(R.id.web_view);
        balance = findViewById(R.id.balance);
        zengsongMoney = findViewById(R.id.zengsong_money);

        // setView uses every field bound above, so it has to run after all the findViewById calls.
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        title.setText("参与竞价");
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // The button starts disabled because the amount field is empty at first; only the watcher
        // below can enable it.
        confirm.setClickable(false);
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!"".equals(charSequence.toString())) {
                    if (Double.valueOf(charSequence.toString()) >= 10) {
                        confirm.setBackgroundResource(R.drawable.button_true);
                        confirm.setClickable(true);
                    } else {
                        confirm.setBackgroundResource(R.drawable.button_false);
                        confirm.setClickable(false);
                    }
                } else {
                    confirm.setBackgroundResource(R.drawable.button_false);
                    confirm.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        webView.loadUrl("http://api.merchant.example/Configure/RuleExplain/Bidding");
        WebSettings webSettings = webView.getSettings();
        //设置JS
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balances are fetched on every resume, not only at creation, so coming back to this
        // screen always re-reads them.
        getMoney();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                confirm();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Sends the bid. The TreeMap orders keys alphabetically (actualmoney, mid, money, ptype). Both
     * money and actualmoney carry the same trimmed field text, and ptype is fixed at 1.
     */
    private void confirm() {
        Map<String, String> params = new TreeMap<>();
        params.put("mid", new UserData(this).getMid());
        params.put("money", price.getText().toString().trim());
        params.put("ptype", "1");
        params.put("actualmoney", price.getText().toString().trim());
        new Model().send(params, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                LogUtil.d("TAG", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Code 0 means success: the dialog opens first and the order number is then
                    // read from data. Any other code shows the server's msg text as a toast.
                    if (object.optInt("code") == 0) {
                        dialog.show();
                        orderId = object.getJSONObject("data").getString("ordernumber");
                    } else {
                        ToastUtil.show(ActivityPrice.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks data, ordernumber or msg, ends here and
                    // is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.merchant.example/api/Merchant/BiddingRanking");
    }

    /**
     * Reads the merchant's gold info and writes RechargeGold into balance and WillExpireGold into
     * zengsongMoney as whole numbers. optInt yields 0 for a missing key, so an absent value shows
     * as 0. A non-zero code leaves the old text in place.
     */
    private void getMoney() {
        Map<String, String> params = new TreeMap<>();
        params.put("mid", new UserData(this).getMid());
        new Model().send(params, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        ActivityPrice.this.balance.setText(data.optInt("RechargeGold") + "");
                        ActivityPrice.this.zengsongMoney.setText(data.optInt("WillExpireGold") + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.merchant.example/api/Merchant/GetMerchantGoldInfo");
    }
}
