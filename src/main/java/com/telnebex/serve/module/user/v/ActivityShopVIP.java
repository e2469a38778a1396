/*
 * VIP purchase screen with a quantity stepper from 1 to 12, where the price is the quantity times
 * 100. A WebView loads the rules page. onResume fetches the merchant's balance figures from
 * GetMerchantGoldInfo. The VIP button posts the chosen quantity and amount to DredgeVip. Reply
 * code 0 shows a success dialog. Code 150005 shows a dialog that can open WXPayEntryActivity.
 */
package com.telnebex.serve.module.user.v;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;
import com.telnebex.serve.wxapi.WXPayEntryActivity;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShopVIP extends TelneBexBaseActivity implements View.OnClickListener {
	ImageView back;
	TextView title;
	ImageView numJian;
	ImageView numAdd;
	TextView num, money;
	Button vip;
	TextView balance;
	/**
	 * Quantity shown in num; the stepper handlers update both together so they stay equal.
	 */
	int numText = 1;
	TextView zengsongMoney;
	WebView webView;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_vip);
		initView();
	}

	@Override
	protected void initView() {
		back = findViewById(R.id.back);
		title = findViewById(R.id.title);
		numJian = findViewById(R.id.num_jian);
		numAdd = findViewById(R.id.num_add);
		num = findViewById(R.id.num);
		money = findViewById(R.id.money);
		vip = findViewById(R.id.vip);
		balance = findViewById(R.id.balance);
		zengsongMoney = findViewById(R.id.zengsong_money);
		webView = findViewById(R.id.web_view);

		setView();
	}

	@Override
	protected void setView() {
		back.setVisibility(View.VISIBLE);
		title.setText("商户VIP");
		back.setOnClickListener(this);
		numJian.setOnClickListener(this);
		numAdd.setOnClickListener(this);
		vip.setOnClickListener(this);
		webView.loadUrl("http://api.sample.example/Configure/RuleExplain/VipBuy");
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Balance is fetched again on every resume, so returning from the payment screen shows
		// updated figures.
		getData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.num_jian:
				// The bound is read from the num text, which requires it to hold an integer. At 3,
				// minus gives 2 and money "200"; at 1, minus does nothing.
				if (Integer.valueOf(num.getText().toString()) != 1){
					numText -- ;
					money.setText(numText * 100 + "");
					num.setText(numText + "");
				}
				break;
			case R.id.num_add:
				// Upper bound is 12, so at 12 the plus press is ignored and money stays "1200".
				if (Integer.valueOf(num.getText().toString()) != 12){
					numText ++;
					money.setText(numText * 100 + "");
					num.setText(numText + "");
				}
				break;
			case R.id.vip:
				vip();
				break;
		}
	}

	private void vip() {
		Map<String,Object> map = new TreeMap<>();
		map.put("mid",new UserData(this).getMid());
		// money and actualmoney both send the displayed total, for example "300" for quantity 3.
		map.put("money",money.getText().toString());
		map.put("actualmoney",money.getText().toString());
		map.put("num",numText);
		map.put("ptype","2");
		new Model().send(map, new OnRequestCallBack() {
			@Override
			public void onResult(String result) {
				LogUtil.d("TAG",result);
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.optInt("code") == 0){
						ToastUtil.show(ActivityShopVIP.this,"开通成功");
						Dialog dialog = new Dialog(ActivityShopVIP.this,R.style.SetDialog);
						dialog.setContentView(R.layout.dialog_yes);
						dialog.show();
					}else if (obj.optInt("code") == 150005){
						// Balance too low: offer to go to the payment screen
						Dialog dialog = new Dialog(ActivityShopVIP.this,R.style.SetDialog);
						dialog.setContentView(R.layout.dialog_go_pay);
						// Both buttons dismiss the dialog. goPay first opens the payment screen,
						// and the balance is then refreshed by onResume on return.
						Button cancel = dialog.findViewById(R.id.negativeButton);
						Button goPay = dialog.findViewById(R.id.go_pay);
						goPay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(ActivityShopVIP.this, WXPayEntryActivity.class);
								startActivity(intent);
								dialog.dismiss();
							}
						});
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {

			}
		},"http://api.sample.example/api/Merchant/DredgeVip");
	}

	private void getData() {
		Map<String,Object> map = new TreeMap<>();
		map.put("mid",new UserData(this).getMid());
		new Model().send(map, new OnRequestCallBack() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.optInt("code") == 0){
						JSONObject data = object.getJSONObject("data");
						// optInt gives 0 for a missing field, so absent balances show "0".
						balance.setText(data.optInt("RechargeGold")+"");
						zengsongMoney.setText(data.optInt("WillExpireGold") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure() {

			}
		},"http://api.sample.example/api/Merchant/GetMerchantGoldInfo");
	}
}
