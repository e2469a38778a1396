/*
 * Registration screen that collects a phone number, an SMS code and a password, plus agreement to
 * the terms. The code button becomes clickable only while the phone text matches
 * AppUtil.phoneType. A successful SendRegistSms reply sets the smsCode flag, locks the phone field
 * and starts a background thread. That thread counts the shared time field down once a second and
 * posts to mHandler, which redraws the button and unlocks everything at zero. register checks the
 * inputs in a fixed order before posting to Regist. On success it stores the phone and user id and
 * moves on to ActivityToastInfo.
 */
package com.telnebex.serve.module.user.v;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.WebActivity;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.util.AppUtil;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.Md5;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends TelneBexBaseActivity implements View.OnClickListener {
	ImageView back;
	EditText phone;
	EditText code;
	EditText pwd;
	Button button;
	Button getCode;
	CheckBox is;
	TextView shop;
	String getPhone = "";
	String getPwd = "";
	String codeText = "";
	/**
	 * Set to "true" only after the code request succeeds; register refuses to submit while it is
	 * still empty.
	 */
	String smsCode = "";
	/**
	 * Seconds left in the countdown. The worker thread decrements it, mHandler reads it, and
	 * onDestroy zeroes it to stop the loop.
	 */
	int time = 60;
	UserData userData;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	protected void initView() {
		back = findViewById(R.id.back);
		phone = findViewById(R.id.phone);
		code = findViewById(R.id.code);
		pwd = findViewById(R.id.pwd);
		button = findViewById(R.id.button);
		getCode = findViewById(R.id.get_code);
		userData = new UserData(this);
		is = findViewById(R.id.is);
		shop = findViewById(R.id.shop);

		setView();
	}

	@Override
	protected void setView() {
		button.setOnClickListener(this);
		back.setOnClickListener(this);
		getCode.setOnClickListener(this);
		// Starts unclickable; the phone watcher below enables it once the input is a valid number.
		getCode.setClickable(false);
		shop.setOnClickListener(this);
		phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				String s = charSequence.toString();
				// The number is checked again on every edit, so deleting a digit disables the
				// button again.
				if (s.matches(AppUtil.phoneType)) {
					getCode.setBackgroundResource(R.drawable.button_true);
					getCode.setClickable(true);
				} else {
					getCode.setBackgroundResource(R.drawable.get_code_false);
					getCode.setClickable(false);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	// Updates the countdown on the code button; re-enables it when the countdown ends
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// At zero the button and the phone field are restored. Otherwise the button shows the
			// remaining seconds. The message's what value (123) is not inspected.
			if (time == 0) {
				getCode.setBackgroundResource(R.drawable.button_true);
				getCode.setClickable(true);
				getCode.setText("获取验证码");
				phone.setEnabled(true);
			} else {
				getCode.setText(time + "s后重试");
			}
			return false;
		}

	});

	private void register() {
		getPhone = phone.getText().toString().trim();
		getPwd = pwd.getText().toString().trim();
		codeText = code.getText().toString().trim();
		// Checks run in order: code requested, code entered, password length, agreement box. Only
		// the first failing one gives feedback.
		if ("".equals(smsCode)) {
			ToastUtil.show(this, "请先获取验证码");
		}else if("".equals(codeText)){
			// An empty code field gets feedback through the hint colour instead of a toast.
			code.setText("");
			code.setHintTextColor(getResources().getColor(R.color.text_toast));
		} else {
			// Length is checked after trimming, so "abc12" (5 characters) is rejected and "abc123"
			// is accepted.
			if ("".equals(getPwd) || getPwd.length() < 6 || getPwd.length() > 16) {
				pwd.setHint("请输入6-16位字母/数字");
				pwd.setHintTextColor(getResources().getColor(R.color.text_toast));
				pwd.setText("");
			} else if (!is.isChecked()) {
				ToastUtil.show(this, "请先阅读入驻协议并同意");
			} else {
				Map<String, Object> map = new TreeMap<>();
				map.put("phone", getPhone);
				// The password is hashed with MD5 three times in a row before sending, so the
				// server must apply the same triple hash.
				map.put("pwd", Md5.MD5(Md5.MD5(Md5.MD5(getPwd))));
				map.put("code", code.getText().toString().trim());
				new Model().send(map, new OnRequestCallBack() {
					@Override
					public void onResult(String result) {
						LogUtil.d("TAG", result);
						try {
							JSONObject object = new JSONObject(result);
							switch (object.optInt("code")) {
								case 0:
									// Only code 0 is treated as success. The returned Id becomes
									// the stored user id before leaving the screen.
									JSONObject data = object.getJSONObject("data");
									userData.setPhone(getPhone);
									userData.setUserId(data.optString("Id"));
									registSucceed();
									break;
								default:
									ToastUtil.show(ActivityRegister.this, object.optString("msg"));
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {

					}
				}, "https://api.sample.example/api/Other/Regist");
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.get_code:
				getCode();
				break;
			case R.id.button:
				register();
				break;
			case R.id.back:
				finish();
				break;
			case R.id.shop:
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("url", "http://api.sample.example/Configure/RuleExplain/MerchantAgreement");
				intent.putExtra("title", "示例平台商户入驻合作协议");
				startActivity(intent);
				break;
		}
	}

	/**
	 * Sends the trimmed phone text to SendRegistSms. It does not validate the number itself; it
	 * relies on the button being clickable only for a matching number. It returns the code
	 * EditText, which onClick ignores.
	 */
	public EditText getCode() {
		getPhone = phone.getText().toString().trim();
		Map<String, Object> map = new TreeMap<>();
		map.put("phone", getPhone);
		LogUtil.d("TAG", "https://api.sample.example/api/Other/SendRegistSms--------注册验证码");
		new Model().send(map, new OnRequestCallBack() {
			@Override
			public void onResult(String result) {
				LogUtil.d("TAG", result + "---");
				try {
					JSONObject obj = new JSONObject(result);
					switch (obj.optInt("code")) {
						case 0:
							// time is reset to 60 before the thread starts, so a second countdown
							// begins from a full minute.
							time = 60;
							smsCode = "true";
							// The phone field is locked while the code is pending, so the number
							// submitted later is the one the code was sent to.
							phone.setEnabled(false);
							getCode.setClickable(false);
							getCode.setBackgroundResource(R.drawable.get_code_false);
							new Thread() {
								@Override
								public void run() {
									// time is decremented before each message, so the first label
									// reads 59s. The 60th pass posts time 0, which triggers the
									// restore branch.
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
							ToastUtil.show(ActivityRegister.this, obj.optString("msg"));
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {

			}
		}, "https://api.sample.example/api/Other/SendRegistSms");
		return code;
	}

	@Override
	protected void onDestroy() {
		// Once time is 0, the worker's loop condition fails after its current sleep, ending the
		// thread within about a second.
		super.onDestroy();
		// ends the countdown thread
		time = 0;
	}

	/**
	 * The registration screen is finished after launching the next one, so Back does not return to
	 * the filled form.
	 */
	private void registSucceed() {
		Intent intent = new Intent(this, ActivityToastInfo.class);
		startActivity(intent);
		finish();
	}
}
