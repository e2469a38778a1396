/*
 * Lists the merchant's expense records in pages of ten inside a pull layout offering refresh and
 * load-more. Each request works out its page index from how many rows the adapter already holds,
 * so mList must be cleared before a fresh load: onResume and onRefresh clear it, while onLoad
 * appends. The response's total is compared with the current count to stop paging, and every
 * outcome ends the pull animation.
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
import com.telnebex.serve.module.user.entity.Expense;
import com.telnebex.serve.module.user.v.adapter.AdapterExpenseRecord;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityExpenseRecord extends TelneBexBaseActivity implements BasePullLayout.OnPullCallBackListener {

    TextView title;
    ImageView back;
    RecyclerView recy;
    /**
     * Shared with the adapter; its size decides which page getData asks for next.
     */
    List<Expense> mList = new ArrayList<>();
    AdapterExpenseRecord adapter;
    PullLayout pull;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_record);
        initView();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before the request makes the index work out to page 1, so coming back to the
        // screen reloads from the start instead of appending.
        mList.clear();
        getData();
    }

    @Override
    protected void initView() {
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        recy = findViewById(R.id.recy);
        pull = findViewById(R.id.pull);
        setView();
    }

    @Override
    protected void setView() {
        title.setText("消费记录");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recy.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterExpenseRecord(this, mList);
        recy.setAdapter(adapter);
        pull.setOnPullListener(this);
    }

    public void getData() {
        Map map = new TreeMap();
        map.put("mid", new UserData(this).getMid());
        map.put("dealtype", "");
        // Integer division over full pages of ten: 0 rows gives 0/10+1 = 1, 10 rows gives 2, 20
        // rows gives 3.
        map.put("index", adapter.getItemCount() / 10 + 1);
        map.put("size", 10);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // data.list is read before the total check, so a reply without it goes to the
                    // catch and no toast is shown.
                    JSONArray data = object.getJSONObject("data").getJSONArray("list");
                    // Nothing is appended once the total is not above what is shown, e.g. total 20
                    // with 20 rows loaded. A first load with total 0 also lands here, so an empty
                    // record list shows the toast too.
                    if (object.getJSONObject("data").optInt("total") <= adapter.getItemCount()) {
                        ToastUtil.show(ActivityExpenseRecord.this, "没有更多数据");
                        pull.finishPull();
                        return;
                    }
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            Expense expense = new Expense();
                            JSONObject obj = data.getJSONObject(i);
                            expense.setExplain(obj.optString("DealTypeTxt"));
                            expense.setOrderId(obj.optString("OrderNum"));
                            expense.setMoney(obj.optString("Expenditure"));
                            expense.setTime(obj.optString("CreateTimeTxts"));
                            mList.add(expense);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a parse error as well, since the catch does not return.
                pull.finishPull();
            }

            @Override
            public void onFailure() {
                pull.finishPull();
            }
        }, "http://api.merchant-service.example/api/Merchant/GetConsumeList");
    }


    @Override
    public void onRefresh() {
        // The index restarts at page 1; old rows stay on screen until the adapter is next
        // notified.
        mList.clear();
        getData();
    }

    @Override
    public void onLoad() {
        // The list is kept, so the next page index follows from its current size.
        getData();
    }
}
