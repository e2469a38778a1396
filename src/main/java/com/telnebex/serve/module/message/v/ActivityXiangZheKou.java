/*
 * Loads a set of selectable items from the server into a three-column grid of check boxes, then
 * posts the chosen item ids together with a typed discount value. The field list is shared by
 * reference with the AdapterButton built in setView, so parsed items, the select-all pass and the
 * user's own checks all act on the same SelectButton objects that confirm later reads. The adapter
 * is created with type 99, which matches neither special branch of AdapterButton, so each box just
 * toggles its item's flag with no limit. Each onResume empties the list and fetches it again.
 */
package com.telnebex.serve.module.message.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.entity.SelectButton;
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

public class ActivityXiangZheKou extends TelneBexBaseActivity implements View.OnClickListener {

    RecyclerView item;
    AdapterButton adapter1;
    List<SelectButton> list = new ArrayList<>();
    TextView allSelect;
    EditText num;
    Button confirm;
    TextView title;
    ImageView back;

    /**
     * onCreate runs initView, which runs setView, so adapter1 exists before onResume first calls
     * notifyDataSetChanged on it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiangzhekou);
        initView();
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        item = findViewById(R.id.item_1);
        allSelect = findViewById(R.id.all_select);
        num = findViewById(R.id.num);
        confirm = findViewById(R.id.confirm);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText("享折扣");

        adapter1 = new AdapterButton(this, list, 99);
        item.setLayoutManager(new GridLayoutManager(this, 3));
        item.setAdapter(adapter1);

        allSelect.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.all_select:
                allSelect();
                break;
            case R.id.confirm:
                confirm();
                break;
        }
    }

    //点击确定
    private void confirm() {
        // An empty field stops here with a prompt, before any parsing is tried.
        if ("".equals(num.getText().toString())) {
            ToastUtil.show(this, "请填写0~10之间的任意数字");
            return;
        } else {
            // A lone "." (the decimal keyboard allows it) is no number: it counts as 0.
            double discount = ".".equals(num.getText().toString()) ? 0 : Double.valueOf(num.getText().toString());
            // Both bounds are exclusive: 9.5 passes, while 0 and 10 are both rejected and show the
            // same prompt as an empty field.
            if (discount <= 0 || discount >= 10) {
                ToastUtil.show(this, "请填写0~10之间的任意数字");
                return;
            }
        }
        // Ids are gathered in list order from the flags the grid wrote back. If nothing is
        // selected, the array is empty and is still sent.
        List<String> parlortypeid = new ArrayList<>();
        for (SelectButton select : list) {
            if (select.isSelect()) {
                parlortypeid.add(select.getId());
            }
        }
        Map<String, Object> map = new TreeMap<>();
        map.put("parlortypeid", AppUtil.getArrJson(parlortypeid));
        // The discount goes out as the typed text, not the parsed double, so "8.50" is sent as
        // "8.50".
        map.put("discount", num.getText().toString());
        map.put("maid", "");
        map.put("mid", new UserData(this).getMid());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String jsonData) {
                try {
                    JSONObject json = new JSONObject(jsonData);
                    // A code of 0 closes the screen. Any other code shows the server's msg. A body
                    // that is not JSON shows a generic network message instead.
                    if (json.optInt("code") == 0) {
                        finish();
                    } else {
                        ToastUtil.show(ActivityXiangZheKou.this, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(ActivityXiangZheKou.this, "网络异常");
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.service.example/api/Merchant/SetDiscount");
    }

    //全部选中
    private void allSelect() {
        // Only the model flags are set here. notifyDataSetChanged then rebinds every visible box
        // from those flags, so the boxes show checked.
        for (SelectButton select : list) {
            select.setSelect(true);
        }
        adapter1.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps a return to this screen from appending a second copy of every item.
        // Notifying at once stops the grid from binding old positions against the emptied list.
        list.clear();
        adapter1.notifyDataSetChanged();
        getBaojianType();
    }

    //获取包间类型
    private void getBaojianType() {
        Map<String, Object> map = new TreeMap<>();
        map.put("url", "/api/Merchant/GetParlorTypeList");
        map.put("isall", 1);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String jsonData) {
                try {
                    JSONObject json = new JSONObject(jsonData);
                    // The response is expected to hold data, an array of groups, each with a Value
                    // array of objects carrying ShowTxt and Id, which are flattened in order into
                    // one list. A missing key throws JSONException, which is only logged, and any
                    // items added before that point stay in the list unrefreshed.
                    JSONArray array = json.getJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            JSONArray baojian = data.getJSONArray("Value");
                            if (baojian != null) {
                                for (int j = 0; j < baojian.length(); j++) {
                                    JSONObject object = baojian.getJSONObject(j);
                                    SelectButton selectButton = new SelectButton();
                                    selectButton.setText(object.getString("ShowTxt"));
                                    selectButton.setId(object.getString("Id"));
                                    list.add(selectButton);
                                }
                            }

                        }
                        // A single refresh runs after every group has been appended.
                        adapter1.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.service.example/api/Merchant/GetParlorTypeList");

    }

}
