/*
 * Shows a paged list of records loaded from the GetRechargeList endpoint in a RecyclerView that
 * supports pull-to-refresh and pull-to-load. The list field holds the rows and the adapter is
 * built from it, so every change to the list is followed by notifyDataSetChanged. onResume and
 * onRefresh empty the list and fetch again. onLoad keeps the rows and fetches the next page.
 * getData works out the page number from the adapter's item count, so clearing must happen before
 * the fetch.
 */
package com.telnebex.serve.module.user.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaosu.pulllayout.PullLayout;
import com.xiaosu.pulllayout.base.BasePullLayout;
import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.user.entity.Pay;
import com.telnebex.serve.module.user.v.adapter.AdapterPayRecord;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPayRecord extends TelneBexBaseActivity implements BasePullLayout.OnPullCallBackListener {
	ImageView back;
	TextView title;
	RecyclerView recy;
	PullLayout pull;
	/**
	 * Rows parsed from the server are appended here and cleared on resume or refresh.
	 */
	List<Pay> list = new ArrayList<>();
	AdapterPayRecord adapter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_record);
		initView();
	}
	@Override
	protected void initView() {
		back = findViewById(R.id.back);
		title = findViewById(R.id.title);
		recy = findViewById(R.id.recy);
		pull = findViewById(R.id.pull);

		setView();
	}

	@Override
	protected void setView() {
		back.setVisibility(View.VISIBLE);
		title.setText("充值记录");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		recy.setLayoutManager(new LinearLayoutManager(this));
		adapter = new AdapterPayRecord(this,list);
		recy.setAdapter(adapter);
		pull.setOnPullListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is cleared before getData so the page index is computed from zero items, giving
		// index 1.
		list.clear();
		adapter.notifyDataSetChanged();
		getData();
	}

	private void getData() {
		Map<String,Object> map = new TreeMap<>();
		map.put("mid",new UserData(this).getMid());
		// The page is computed with integer division of the item count. 0 items gives page 1 and
		// 20 items gives page 3, but 15 items gives 15/10+1 = 2.
		map.put("index",(adapter.getItemCount()/10)+1);
		map.put("size",10);
		new Model().send(map, new OnRequestCallBack() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.optInt("code") == 0){
						// The server's total is compared with the rows already shown. With total
						// 30 and 30 rows, no request is parsed and the toast appears. A total of 0
						// shows the toast even on the first load.
						if (object.getJSONObject("data").optInt("total") <= adapter.getItemCount()){
							ToastUtil.show(ActivityPayRecord.this,"没有更多数据");
							pull.finishPull();
						}else {
							JSONArray data = object.getJSONObject("data").getJSONArray("list");
							if (data != null){
								for (int i = 0;i < data.length();i++){
									JSONObject value = data.getJSONObject(i);
									Pay pay = new Pay();
									pay.setOrderId(value.optString("OrderNum"));
									// optInt turns a missing Income into 0, so the row shows "0".
									pay.setMoney(value.optInt("Income") + "");
									// State 5 maps to TRUE and 4 to FALSE. Any other value,
									// including a missing one (optInt gives 0), maps to CENTER.
									switch (value.optInt("State")){
										case 5:
											pay.setState(Pay.State.TRUE);
											break;
										case 4:
											pay.setState(Pay.State.FALSE);
											break;
										default:
											pay.setState(Pay.State.CENTER);
											break;
									}
									pay.setTime(value.optString("CreateTimeTxts"));
									list.add(pay);
								}
								adapter.notifyDataSetChanged();
							}
							pull.finishPull();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure() {
				// Ends the pull animation when the request fails, so the layout does not stay in
				// its loading state.
				pull.finishPull();
			}
		},"http://api.sample.example/api/Merchant/GetRechargeList");
	}

	@Override
	public void onRefresh() {
		// Same reset-then-fetch sequence as onResume, so a refresh always restarts at page 1.
		list.clear();
		adapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoad() {
		// Appends the next page without clearing, relying on the item count to advance the index.
		getData();
	}
}
