/*
 * Shows the review status of a submitted application. The intent extras "data" (a JSON string) and
 * "state" decide what appears. With state 0 the layout's default text and image stay. A nonzero
 * state shows the rejection text and image, the AuditTipsTitle from data, and a button that opens
 * the screen for that section and closes this one.
 */
package com.telnebex.serve.module.user.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStateExamine extends TelneBexBaseActivity {
	ImageView back;
	TextView title;
	TextView text;
	ImageView image;
	Button goAlter;
	TextView time;
	int state = 0;
	String data = "";
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examine);
		initView();
	}

	@Override
	protected void initView() {
		back = findViewById(R.id.back);
		title = findViewById(R.id.title);
		text = findViewById(R.id.text);
		image = findViewById(R.id.image);
		goAlter = findViewById(R.id.go_alter);
		time = findViewById(R.id.time);

		setView();
	}

	@Override
	protected void setView() {
		// Both extras are read only when "data" is present, so an intent with just "state" is
		// treated as state 0.
		if (getIntent() != null && getIntent().hasExtra("data")){
			data = getIntent().getStringExtra("data");
			state = getIntent().getIntExtra("state",0);
		}
		if (state != 0){
			goAlter.setVisibility(View.VISIBLE);
			text.setText("很遗憾,您的信息审核未通过");
			image.setBackgroundResource(R.mipmap.state_examine_no);
			try {
				// If data is not a JSON object, the exception is logged and time keeps its layout
				// text.
				JSONObject object = new JSONObject(data);
				time.setText("需要您重新填写" + object.optString("AuditTipsTitle"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		back.setVisibility(View.VISIBLE);
		title.setText("审核状态");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		goAlter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Open the screen for the rejected part of the application
				switch (state){
					// States 1 and 2 forward the JSON data as "tag". State 3 passes the literal
					// "tag", and any other nonzero state opens nothing.
					case 1:
						Intent intent = new Intent(ActivityStateExamine.this,ActivityUserInfo.class);
						intent.putExtra("tag",data);
						startActivity(intent);
						break;
					case 2:
						Intent intent2 = new Intent(ActivityStateExamine.this,ActivityAddressIfon.class);
						intent2.putExtra("tag",data);
						startActivity(intent2);
						break;
					case 3:
						Intent intent3 = new Intent(ActivityStateExamine.this,ActivityStopImage.class);
						intent3.putExtra("tag","tag");
						startActivity(intent3);
						break;
				}
				// Runs for every state, so this screen closes even when no other screen was
				// opened.
				finish();
			}
		});
	}
}
