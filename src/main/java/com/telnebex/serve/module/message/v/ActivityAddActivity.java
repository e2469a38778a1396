/*
 * Lets a merchant join a platform activity. It loads the joinable activities into a four-column
 * selectable grid, loads the merchant's unassigned entries into two lists, and lets the user pick
 * start and end dates. Each onResume clears the two entry lists and requests both data sets again,
 * so returning from the screens opened by the two add links shows fresh entries. The grid is
 * filled only on its first successful response. Confirm builds one request from the selected
 * activity, both date texts and every listed entry id, and closes the screen when the server
 * answers with code 0.
 */
package com.telnebex.serve.module.message.v;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.entity.Data;
import com.telnebex.serve.module.message.entity.SelectButton;
import com.telnebex.serve.module.message.v.adapter.AdapterAddActivity;
import com.telnebex.serve.util.AppUtil;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddActivity extends TelneBexBaseActivity implements View.OnClickListener {


    ImageView back;
    TextView title;
    RecyclerView activityList;
    TextView startTimeText;
    ImageView startTime;
    TextView endTimeText;
    ImageView endTime;
    RecyclerView xiangzhekouList;
    RecyclerView manjiusongList;
    TextView addXiangZheKou;
    TextView addManJiuSong;
    Button confirm;
    /**
     * Backs the activity grid; getActivityType fills it once, and confirm reads it to find the
     * selected button.
     */
    List<SelectButton> adapterList = new ArrayList<>();
    /**
     * Holds the entries grouped under the first key of the undistributed-info response;
     * adapterXiangZheKou holds this same list, so changes show after a notify call.
     */
    List<Data> zheKouList = new ArrayList<>();
    /**
     * Holds the entries grouped under the second key; onResume clears it, the server response
     * refills it, and adapterManJiuSongList displays it.
     */
    List<Data> manJiuSong = new ArrayList<>();
    AdapterButton adapterButton;
    AdapterAddActivity adapterXiangZheKou;
    AdapterAddActivity adapterManJiuSongList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_activity);
        // initView looks up the views and then calls setView, so the layout must be set first, or
        // findViewById returns null and setView fails on it.
        initView();
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        activityList = findViewById(R.id.activity_list);
        startTimeText = findViewById(R.id.start_time_text);
        startTime = findViewById(R.id.start_time);
        endTimeText = findViewById(R.id.end_time_text);
        endTime = findViewById(R.id.end_time);
        xiangzhekouList = findViewById(R.id.xiangzhekou_list);
        manjiusongList = findViewById(R.id.manjiusong_list);
        addXiangZheKou = findViewById(R.id.add_xiangzhekou);
        addManJiuSong = findViewById(R.id.add_manjiusong);
        confirm = findViewById(R.id.confirm);
        // setView attaches adapters and listeners to the views found above, so it must run after
        // every lookup.
        setView();
    }

    @Override
    protected void setView() {
        title.setText("新增活动");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        // The adapter keeps a reference to adapterList, which is still empty here and is filled
        // later by getActivityType.
        adapterButton = new AdapterButton(this, adapterList, 1);
        activityList.setLayoutManager(new GridLayoutManager(this, 4));
        activityList.setAdapter(adapterButton);
        xiangzhekouList.setLayoutManager(new LinearLayoutManager(this));
        adapterXiangZheKou = new AdapterAddActivity(this, zheKouList);
        xiangzhekouList.setAdapter(adapterXiangZheKou);
        manjiusongList.setLayoutManager(new LinearLayoutManager(this));
        adapterManJiuSongList = new AdapterAddActivity(this, manJiuSong);
        manjiusongList.setAdapter(adapterManJiuSongList);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        addXiangZheKou.setOnClickListener(this);
        addManJiuSong.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two add links set an intent; the other cases act directly and leave it null, so
        // nothing is started for them.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.start_time:
                startTime();
                break;
            case R.id.end_time:
                endTime();
                break;
            case R.id.add_xiangzhekou:
                intent = new Intent(this, ActivityXiangZheKou.class);
                break;
            case R.id.add_manjiusong:
                intent = new Intent(this, ActivityManJiuSong.class);
                break;
            case R.id.confirm:
                confirm();
                break;
            case R.id.back:
                finish();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Collects the form into one request. The activity id comes from the selected grid button, and
     * the entry ids come from both lists, with second-key entries first. If several buttons report
     * selected, the last one in list order wins; if none does, the id stays empty.
     */
    private void confirm() {
        String activityid = "";
        List<String> infoids = new ArrayList<>();
        for (SelectButton s : adapterList) {
            if (s.isSelect()) {
                activityid = s.getId();
            }
        }
        for (Data d : manJiuSong) {
            infoids.add(d.getId());
        }
        for (Data d : zheKouList) {
            infoids.add(d.getId());
        }
        // TreeMap keeps the request keys in sorted order; the two dates are sent as the text
        // currently shown in their labels.
        Map map = new TreeMap();
        map.put("mid", new UserData(this).getMid());
        map.put("activityid", activityid);
        map.put("strattime", startTimeText.getText());
        map.put("endtime", endTimeText.getText());
        map.put("infoids", AppUtil.getArrJson(infoids));
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                LogUtil.d("TAG", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Code 0 means the server accepted the request, so the screen closes; any
                    // other code shows the server's message and keeps the form open.
                    if (object.optInt("code") == 0) {
                        finish();
                    } else {
                        ToastUtil.show(ActivityAddActivity.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is only logged, and the screen stays as it
                    // is.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.shop-service.example/api/Merchant/JoinPlatformActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both entry lists are emptied before the new request, so entries already shown are not
        // added twice when the response arrives.
        manJiuSong.clear();
        zheKouList.clear();
        // The activity list is not cleared here; getActivityType fills it only while it is empty.
        getActivityType();//请求可参加的活动
        getUndistributedJoinInfo();//获取未分配的参加类型
    }

    /**
     * Opens a date picker preset to today and writes the chosen date into the end label.
     */
    private void endTime() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(ActivityAddActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // The picker's month is zero-based, hence the +1; month index 2 and day 5 give
                // year-3-5, with no zero padding.
                endTimeText.setText(i + "-" + (i1 + 1) + "-" + i2);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void startTime() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(ActivityAddActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // Uses the same format as the end date; for example, month index 0 and day 9
                // become year-1-9.
                startTimeText.setText(i + "-" + (i1 + 1) + "-" + i2);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Builds one selectable button per element of the response's data array, using its Title as
     * the text and its Id as the id.
     */
    private void getActivityType() {//请求可参加的活动
        Map map = new TreeMap();
        map.put("url", "");
        new Model().send(map, new OnRequestCallBack() {


            @Override
            public void onResult(String result) {
                LogUtil.d("TAG", result);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("data");
                    // The size check keeps the grid from being filled twice, since onResume calls
                    // this every time the screen comes back.
                    if (array != null && adapterList.size() < 1) {
                        for (int i = 0; i < array.length(); i++) {
                            SelectButton selectButton = new SelectButton();
                            JSONObject o = array.getJSONObject(i);
                            selectButton.setText(o.optString("Title"));
                            selectButton.setId(o.optString("Id"));
                            adapterList.add(selectButton);
                        }
                        adapterButton.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }


        }, "https://api.shop-service.example/api/Other/GetActivityList");
    }

    /**
     * Loads the merchant's entries that are not yet assigned, grouped by a Key string, into the
     * two lists.
     */
    private void getUndistributedJoinInfo() {
        Map map = new TreeMap();
        map.put("mid", new UserData(this).getMid());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        JSONArray array = object.getJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                // Each element pairs a group name under Key with its entries under
                                // Value.
                                String key = o.optString("Key");
                                // If a group has no Value array, getJSONArray throws and the
                                // remaining groups are skipped, but entries already added stay in
                                // the lists.
                                JSONArray array1 = o.getJSONArray("Value");

                                for (int x = 0; x < array1.length(); x++) {
                                    JSONObject objectData = array1.getJSONObject(x);
                                    Data data = new Data();
                                    data.setId(objectData.optString("Id"));
                                    data.setText(objectData.optString("Title"));
                                    // Entries under any other key are read but added to neither
                                    // list.
                                    if (key.equals("享折扣")) {
                                        zheKouList.add(data);
                                    } else if (key.equals("满就送")) {
                                        manJiuSong.add(data);
                                    }
                                }
                                // Both adapters are told to redraw once per group, so a group with
                                // no entries still triggers a refresh.
                                adapterManJiuSongList.notifyDataSetChanged();
                                adapterXiangZheKou.notifyDataSetChanged();
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.shop-service.example/api/Merchant/GetUndistributedJoinInfo");
    }
}
