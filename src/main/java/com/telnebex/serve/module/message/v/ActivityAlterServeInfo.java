/*
 * Lets the signed-in merchant choose which services and general facilities it offers, shown as two
 * three-column grids of selectable items. setView wires the views and starts two independent list
 * requests keyed by the merchant id. Each callback fills its own list (mList or mList2) and
 * refreshes its own adapter, marking an item selected when the server reports an FkId for it. On
 * confirm, the ids of every selected item from both lists are merged into one array and posted. A
 * successful reply closes the screen; otherwise the server message or a network-error toast is
 * shown.
 */
package com.telnebex.serve.module.message.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.entity.Data;
import com.telnebex.serve.util.AppUtil;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAlterServeInfo extends TelneBexBaseActivity implements View.OnClickListener {


    TextView title;
    ImageView back;
    RecyclerView recy, recy2;
    Button confirm;

    /**
     * Backing list for the first grid. Only getData's callback fills it, and confirm reads
     * isSelect from these same objects, so the selection state the user sees lives on these
     * instances.
     */
    List<Data> mList = new ArrayList<>();
    /**
     * Backing list for the second grid, filled by getData2. It is kept apart from mList so each
     * request refreshes only its own adapter, but confirm submits both together.
     */
    List<Data> mList2 = new ArrayList<>();


    AdapterAlterServeContent adapter;

    AdapterAlterServeContent adapter2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_serve_info);
        initView();
    }

    @Override
    protected void initView() {

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        recy = findViewById(R.id.recy);
        recy2 = findViewById(R.id.recy2);
        confirm = findViewById(R.id.confirm);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText("修改服务信息");
        recy.setLayoutManager(new GridLayoutManager(this, 3));
        recy2.setLayoutManager(new GridLayoutManager(this, 3));
        confirm.setOnClickListener(this);
        getData();
        getData2();
        // Each adapter wraps the list object itself rather than a copy of its contents, so items
        // appended later by the callbacks appear once notifyDataSetChanged runs.
        adapter = new AdapterAlterServeContent(this, mList);
        adapter2 = new AdapterAlterServeContent(this, mList2);

        recy.setAdapter(adapter);
        recy2.setAdapter(adapter2);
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
            default:
                break;
        }
    }

    /**
     * Builds the submission from the current selection state rather than from tracked changes.
     * Every item whose isSelect is true is included in list order, first mList and then mList2. If
     * nothing is selected, services stays empty and is still passed to AppUtil.getArrJson and
     * sent.
     */
    private void confirm() {
        Map<String, Object> map = new TreeMap<>();
        List<String> services = new ArrayList<>();

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isSelect()) {
                services.add(mList.get(i).getId());
            }
        }
        for (int i = 0; i < mList2.size(); i++) {
            if (mList2.get(i).isSelect()) {
                services.add(mList2.get(i).getId());
            }
        }
        // Example: with items A and C selected in mList and X selected in mList2, serverInfo is
        // built from the ids [A, C, X].
        map.put("mid", new UserData(this).getMid());
        map.put("serverInfo", AppUtil.getArrJson(services));
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // optBoolean yields false when "result" is missing or not a boolean, so such a
                    // reply takes the error branch. That branch shows msg, which optString turns
                    // into an empty string if it is absent.
                    if (object.optBoolean("result")) {
                        ToastUtil.show(ActivityAlterServeInfo.this, "修改成功");
                        finish();
                    } else {
                        ToastUtil.show(ActivityAlterServeInfo.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(ActivityAlterServeInfo.this, "网络异常");
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.merchant-service.example/api/Merchant/SetServices");
    }

    /**
     * Loads the first grid's items for the merchant; each entry's ShowTxt becomes the label and
     * its Id becomes the value that confirm submits.
     */
    private void getData() {
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray data = object.optJSONArray("data");
                    // A reply without a data array leaves the list and adapter untouched. Items
                    // are appended, never replaced, so this runs once per screen instance from
                    // setView.
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Data data1 = new Data();
                            data1.setText(obj.optString("ShowTxt"));
                            data1.setId(obj.optString("Id"));
                            // An item starts unselected only when FkId reads as the text "null",
                            // which Android's org.json optString returns for a JSON null. A
                            // missing FkId gives an empty string and counts as selected. Example:
                            // {"Id":"5","FkId":null} starts unselected, while
                            // {"Id":"6","FkId":"12"} starts selected.
                            if ("null".equals(obj.optString("FkId"))) {
                                data1.setSelect(false);
                            } else {
                                data1.setSelect(true);
                            }
                            mList.add(data1);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.merchant-service.example/api/Merchant/GetServiceList");
    }

    /**
     * Uses the same parsing and preselection rule as getData, but reads the general-facility list
     * and fills mList2 and adapter2.
     */
    private void getData2() {
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray data = object.optJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Data data1 = new Data();
                            data1.setText(obj.optString("ShowTxt"));
                            data1.setId(obj.optString("Id"));
                            if ("null".equals(obj.optString("FkId"))) {
                                data1.setSelect(false);
                            } else {
                                data1.setSelect(true);
                            }
                            mList2.add(data1);
                        }
                        adapter2.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.merchant-service.example/api/Merchant/GetUniversalFacilityList");
    }
}
