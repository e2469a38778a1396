/*
 * Builds and submits a new room type. setView starts the requests for room types (spinner1), teas,
 * gifts and facilities, and onResume reloads the charge intervals; each response fills a list that
 * backs an adapter. The user picks photos into images, a spec and a count from the spinners, a
 * tea-seat number and options in the grids. Pressing add_baojian compresses and uploads each image
 * through upImage, and the upload that completes last calls addBaoJian, which gathers the ids and
 * posts the form. After a successful save the screen either finishes or offers, through showView,
 * to open ActivityPriceInterval for the new room.
 */
package com.telnebex.serve.module.message.v;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.entity.BaoJianType;
import com.telnebex.serve.module.message.entity.Data;
import com.telnebex.serve.module.message.entity.Facility;
import com.telnebex.serve.module.message.entity.Image;
import com.telnebex.serve.module.message.entity.SelectButton;
import com.telnebex.serve.module.message.entity.TimePrice;
import com.telnebex.serve.module.message.v.adapter.AdapterBaojianType;
import com.telnebex.serve.module.message.v.adapter.AdapterFacility;
import com.telnebex.serve.util.AppUtil;
import com.telnebex.serve.util.LoadDialog;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 新增包间页面
 */

public class ActivityAddBaoJian extends TelneBexBaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    TextView addImage;
    TextView deleteImage;
    Spinner spinner1;
    Spinner spinner2;
    RecyclerView recyImage;
    RecyclerView facilityList;
    EditText num;
    TextView setPrice;
    RecyclerView listView;
    RecyclerView recy1;
    RecyclerView recy2;
    Button addBaojian;
    AdapterBaojianType adapterType;
    ArrayAdapter adapter;
    AdapterImage adapterImage;
    AdapterFacility adapterFacility;
    AdapterPriceTime adapterPrice;
    AdapterButton adapter3;
    AdapterButton adapter4;
    /**
     * Backs adapterImage. It starts with one null entry, which is removed as soon as photos are
     * picked. add_image counts around the null entry and delete_image skips it, and submission
     * refuses a list whose first entry is null.
     */
    List<Image> images = new ArrayList<>();
    List<BaoJianType> list = new ArrayList<>();
    /**
     * Counts offered by spinner2; the chosen text is stored in baoJianNum.
     */
    String[] arr = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",};
    List<Facility> facilities = new ArrayList<>();
    /**
     * Charge intervals from getChargeList, cleared and reloaded on each onResume; addBaoJian sends
     * every entry's id in cids.
     */
    List<TimePrice> timePricesList = new ArrayList<>();
    /**
     * Selection state lives on each SelectButton, and addBaoJian reads isSelect from both lists.
     */
    List<SelectButton> adapter3List = new ArrayList<>();
    List<SelectButton> adapter4List = new ArrayList<>();
    /**
     * Id of the room type last reported by spinner1, sent as "type"; it stays empty until a
     * selection is reported.
     */
    String baoJianGuiGe = "";
    /**
     * Text of the count last reported by spinner2, sent as "num".
     */
    String baoJianNum = "";
    /**
     * Upload token, read once in initView and passed to each upload in upImage.
     */
    String token = "";
    /**
     * Upload keys, each set at its image's index whatever order the uploads finish in (null where
     * an upload has not returned). Submission fires when every image has its key.
     */
    List<String> keys = new ArrayList<>();
    /**
     * Ids sent in cids, rebuilt from timePricesList on each call to addBaoJian.
     */
    List<String> priceId = new ArrayList<>();
    /**
     * Shown when submission starts and dismissed on each end path: a refused or failed save, a
     * failed upload, or a failed compression.
     */
    LoadDialog loadDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_baojian);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before the request means each return to this screen reloads the intervals
        // instead of appending a second copy.
        timePricesList.clear();
        getChargeList();
    }

    @Override
    protected void initView() {
        token = new UserData(this).getToken();
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        // Placeholder entry; see images.
        images.add(null);
        addImage = findViewById(R.id.add_image);
        deleteImage = findViewById(R.id.delete_image);
        spinner1 = findViewById(R.id.spinner1);
        spinner2 = findViewById(R.id.spinner2);
        recyImage = findViewById(R.id.recy_image);
        facilityList = findViewById(R.id.facility_list);
        num = findViewById(R.id.num);
        setPrice = findViewById(R.id.set_price);
        listView = findViewById(R.id.list);
        recy1 = findViewById(R.id.recy_1);
        recy2 = findViewById(R.id.recy_2);
        addBaojian = findViewById(R.id.add_baojian);
        loadDialog = new LoadDialog(this);
        setView();
    }

    @Override
    protected void setView() {
        // Each request fills its own list and then notifies the matching adapter, which is built
        // further down in this method.
        getBaojianType();
        getChaShui();
        getZengping();
        getFacilityList();
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        addImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        title.setText("新增包间类型");
        setPrice.setOnClickListener(this);
        adapterType = new AdapterBaojianType(this, list);
        // spinner1 shows each BaoJianType through ArrayAdapter, which renders an item with its
        // toString.
        adapter = new ArrayAdapter<BaoJianType>(this, R.layout.adapter_text, list);
        spinner1.setAdapter(adapter);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                baoJianGuiGe = list.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter adapter2 = new ArrayAdapter<String>(this, R.layout.adapter_text, arr);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                baoJianNum = arr[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Horizontal strip of picked images.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyImage.setLayoutManager(manager);
        adapterImage = new AdapterImage(this, images);
        recyImage.setAdapter(adapterImage);


        facilityList.setLayoutManager(new LinearLayoutManager(this));
        adapterFacility = new AdapterFacility(this, facilities);
        facilityList.setAdapter(adapterFacility);

        adapterPrice = new AdapterPriceTime(this, timePricesList);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapterPrice);



        recy1.setLayoutManager(new GridLayoutManager(this, 3));
        // adapter3 shows the options from getChaShui and adapter4 the options from getZengping,
        // each in three columns.
        adapter3 = new AdapterButton(this, adapter3List, 0);
        adapter4 = new AdapterButton(this, adapter4List, 1);
        recy1.setAdapter(adapter3);
        recy2.setLayoutManager(new GridLayoutManager(this, 3));
        recy2.setAdapter(adapter4);
        addBaojian.setOnClickListener(this);
        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps the tea-seat count to 1..20, so typing 0 becomes 1 and 25 becomes 20.
                // Empty text is left alone. setText fires this watcher again, but the replacement
                // is already in range, so the second pass changes nothing.
                if (!"".equals(s.toString())) {
                    int c = Integer.valueOf(s.toString());
                    if (c == 0) {
                        num.setText("1");
                    }else if (c>20){
                        num.setText("20");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_image:
                // Caps the total at 9 images; the placeholder is not an image, so it is not counted.
                FunctionConfig config = new FunctionConfig.Builder()
                        .setMutiSelectMaxSize(9 - images.size() + (images.contains(null) ? 1 : 0))
                        .build();
                // With only the placeholder, 9 - 1 + 1 = 9 photos may be picked; with three real
                // images, 9 - 3 = 6. Request code 123 comes back in the callbacks but is not
                // checked.
                GalleryFinal.openGalleryMuti(123, config, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                        // The placeholder goes as soon as any result arrives. Each picked path
                        // becomes a new Image appended after those already in the list.
                        images.remove(null);
                        for (int i = 0; i < resultList.size(); i++) {
                            Image image = new Image();
                            image.setPath(resultList.get(i).getPhotoPath());
                            images.add(image);
                        }
                        adapterImage.notifyDataSetChanged();
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });
                break;
            case R.id.delete_image:
                // Removes every selected image. After each removal i is set to -1, so the loop
                // restarts at 0, because the later entries have shifted down one place. The null
                // placeholder is skipped.
                for (int i = 0; i < images.size(); i++) {

                    if (images.get(i) != null && images.get(i).isSelect()) {
                        images.remove(i);
                        adapterImage.notifyItemRemoved(i);
                        adapterImage.notifyDataSetChanged();
                        i = -1;
                    }
                }
                break;
            case R.id.set_price:
                Intent intent = new Intent(this, ActivityPriceInterval.class);
                // Type 1 opens the interval screen without a room id; showView uses type 2 with
                // the saved room's id.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.add_baojian:
                // A real image must come first, so the placeholder alone or an empty list stops
                // here, before the dialog is shown.
                if (images.size() < 1 || images.get(0) == null) {
                    ToastUtil.show(this, "最少添加一张图片");
                    break;
                }
                loadDialog.show();
                // Starts one compress-and-upload per image. addBaoJian is called from the upload
                // callback once every image has a key, and the loading dialog is dismissed there,
                // or when an upload or a compression fails.
                // A retry after a refused save uploads every image again, so the old keys go.
                keys.clear();
                for (int i = 0; i < images.size(); i++) {
                    upImage(images.get(i).getPath(), i);
                }
                break;
        }
    }


    /**
     * Sends the new room type. This runs only after every image upload has returned a key. "fids"
     * merges the selected facilities, teas and gifts into one id list.
     */
    private void addBaoJian() {
        List<String> fIds = new ArrayList<>();
        // Every loaded charge interval is attached. None of them is selectable on this screen. A
        // retry after a refused save starts the list again.
        priceId.clear();
        for (int i = 0; i < timePricesList.size(); i++) {
            priceId.add(timePricesList.get(i).getId());
        }
        // Facilities are grouped, and every selected Data in every group is taken, including those
        // preselected by getFacilityList.
        for (int i = 0; i < facilities.size(); i++) {
            List<Data> s = facilities.get(i).getList();
            for (int x = 0; x < s.size(); x++) {
                if (s.get(x).isSelect()) {
                    fIds.add(s.get(x).getId());
                }
            }
        }
        for (int i = 0; i < adapter3List.size(); i++) {
            if (adapter3List.get(i).isSelect()) {
                fIds.add(adapter3List.get(i).getId());
            }
        }
        for (int i = 0; i < adapter4List.size(); i++) {
            if (adapter4List.get(i).isSelect()) {
                fIds.add(adapter4List.get(i).getId());
            }
        }
        // mid comes from the stored user data, and the three id lists are converted by
        // AppUtil.getArrJson before sending.
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        map.put("type", baoJianGuiGe); //包间规格
        map.put("num", baoJianNum); //包间数量
        map.put("sids", AppUtil.getArrJson(keys));//图片地址集合
        map.put("cids", AppUtil.getArrJson(priceId)); //阶梯计费IDs
        map.put("fids", AppUtil.getArrJson(fIds)); //设施服务IDs
        map.put("teanum", num.getText().toString().trim()); //茶位数
        // Code 0 means the room was saved. If isSpecialTips is set, the tips dialog opens for the
        // returned id; otherwise the screen closes. Any other code shows the server's msg and
        // leaves the form open for another try. The dialog is dismissed before parsing, so it also
        // closes when the response is not JSON.
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                LogUtil.d("TAG", result);
                loadDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        if (data.optBoolean("isSpecialTips")) {
                            showView(data.optString("tipsTitle"), data.optString("tipsMsg"), data.optString("id"));
                        } else {
                            finish();
                        }
                    } else {
                        ToastUtil.show(ActivityAddBaoJian.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // A failed request only closes the dialog and shows no message.
                loadDialog.dismiss();
            }
        }, "https://api.merchant-service.example/api/Merchant/AddParLor");
    }

    /**
     * Loads the tea options into adapter3List for recy1. Entries are appended, so each call adds
     * them again.
     */
    private void getChaShui() {
        Map<String, Object> map = new TreeMap<>();
        map.put("url", "/api/Merchant/GetTeaList");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    // optJSONArray gives null when data is missing or is not an array, and the
                    // list is then left unchanged. Missing fields become empty strings through
                    // optString.
                    JSONArray data = new JSONObject(result).optJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject ob = data.getJSONObject(i);
                            SelectButton selectButton = new SelectButton();
                            selectButton.setText(ob.optString("ShowTxt"));
                            selectButton.setId(ob.optString("Id"));
                            adapter3List.add(selectButton);
                        }
                        adapter3.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.merchant-service.example/api/Merchant/GetTeaList");
    }

    /**
     * Loads the gift options into adapter4List for recy2, the same way getChaShui loads the teas.
     * Each call appends the entries again.
     */
    private void getZengping() {
        Map<String, Object> map = new TreeMap<>();
        map.put("url", "/api/Merchant/GetGivingList");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONArray data = new JSONObject(result).optJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject ob = data.getJSONObject(i);
                            SelectButton selectButton = new SelectButton();
                            selectButton.setText(ob.optString("ShowTxt"));
                            selectButton.setId(ob.optString("Id"));
                            adapter4List.add(selectButton);
                        }
                        adapter4.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.merchant-service.example/api/Merchant/GetGivingList");
    }

    /**
     * Flattens the grouped room types into list for spinner1. Each element of data carries a Value
     * array, and every entry of every group is appended in order; for example, groups of 2 and 3
     * types give 5 spinner rows. Group keys are not kept.
     */
    private void getBaojianType() {
        Map<String, Object> map = new TreeMap<>();
        map.put("url", "/api/Merchant/GetParlorTypeList");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getJSONArray throws instead of returning null, so a missing data or Value
                    // array ends in the catch. The list keeps what was already added, and the
                    // spinner is not notified.
                    JSONArray data = jsonObject.getJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            JSONArray value = obj.getJSONArray("Value");
                            if (value != null) {
                                for (int x = 0; x < value.length(); x++) {
                                    JSONObject type = value.getJSONObject(x);
                                    BaoJianType baoJianType = new BaoJianType();
                                    baoJianType.setText(type.getString("ShowTxt"));
                                    baoJianType.setId(type.getString("Id"));
                                    list.add(baoJianType);
                                }
                            }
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
        }, "https://api.merchant-service.example/api/Merchant/GetParlorTypeList");
    }

    /**
     * Builds one Facility per group, titled by its Key, with one Data per option. Unlike the tea
     * and gift loaders, this one reads data only when code is 0.
     */
    public void getFacilityList() {
        Map<String, Object> map = new TreeMap<>();
        map.put("url", "/api/Merchant/GetFacilityList");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                LogUtil.d("TAG", result + "----");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 0) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                Facility f = new Facility();
                                f.setTitle(object.getString("Key"));
                                JSONArray value = object.getJSONArray("Value");
                                List<Data> facilityValues = new ArrayList<>();
                                for (int x = 0; x < value.length(); x++) {
                                    JSONObject facility = value.getJSONObject(x);
                                    Data facilityValue = new Data();
                                    facilityValue.setText(facility.getString("ShowTxt"));
                                    facilityValue.setId(facility.getString("Id"));
                                    // A JSON null read through getString comes out as the text
                                    // "null". An option is therefore left unselected only when
                                    // FkId is null and its text is not "四口机"; every other option
                                    // starts selected.
                                    if (facility.getString("FkId").equals("null") && !facility.getString("ShowTxt").equals("四口机")){
                                        facilityValue.setSelect(false);
                                    }else {
                                        facilityValue.setSelect(true);
                                    }
                                    facilityValues.add(facilityValue);
                                }
                                f.setList(facilityValues);
                                facilities.add(f);
                            }
                            LogUtil.d("TAG", "运行完成");
                            adapterFacility.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.d("TAG", e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
            }
        }, "https://api.merchant-service.example/api/Merchant/GetFacilityList");
    }

    /**
     * Loads the merchant's charge intervals by mid into timePricesList, and addBaoJian attaches
     * all of them.
     */
    private void getChargeList() {
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        JSONArray data = object.getJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject value = data.getJSONObject(i);
                                TimePrice timePrice = new TimePrice();
                                // The start and end texts are joined with a dash, so "10:00" and
                                // "12:00" show as "10:00-12:00".
                                timePrice.setTime(value.optString("StaTimeTxt") + "-" + value.optString("EndTimeTxt"));
                                timePrice.setStartPrice(value.optString("StaMoney"));
                                timePrice.setOverPrice(value.optString("Overtime"));
                                timePrice.setId(value.optString("Id"));
                                timePricesList.add(timePrice);
                            }
                            adapterPrice.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.merchant-service.example/api/Merchant/GetChargeUndistributedList");
    }

    /**
     * Compresses one image, then uploads the compressed file with a null key so the storage
     * service names it. The returned key is set in keys at the image's index.
     */
    private void upImage(String path, final int index) {
        // A new zone, configuration and UploadManager are built for each image, with AutoZone used
        // for the zone.
        Zone zone = new AutoZone(true, null);
        Configuration config = new Configuration.Builder()
                .zone(zone)
                .build();
        UploadManager uploadManager = new UploadManager(config);
        // The upload takes the compressed file that Luban passes to onSuccess, not the original at
        // path.
        Luban.get(this)
                .load(new File(path))                     //传人要压缩的图片
                .putGear(Luban.THIRD_GEAR)      //设定压缩档次
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadManager.put(file, null, token,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject res) {
                                        // Each successful upload sets its key at its image's
                                        // index, and whichever finishes last, when every image has
                                        // a key, triggers submission. A failed upload shows a
                                        // toast, clears keys and closes the loading dialog.
                                        if (info.isOK()) {
                                            while (keys.size() <= index) keys.add(null);
                                            keys.set(index, res.optString("key"));
                                            // Both checks are needed, because keys can reach the
                                            // size of images while earlier slots are still null.
                                            // For example, with three images, if image 2 finishes
                                            // first, keys is [null, null, k2].
                                            if (keys.size() == images.size() && !keys.contains(null)) {
                                                LogUtil.d("TAG", AppUtil.getArrJson(keys));
                                                addBaoJian();
                                            }
                                        } else {
                                            ToastUtil.show(ActivityAddBaoJian.this, "网络异常");
                                            keys.clear();
                                            loadDialog.dismiss();
                                        }
                                    }
                                }, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This image gets no key, so nothing is submitted: the dialog closes.
                        ToastUtil.show(ActivityAddBaoJian.this, "图片压缩失败");
                        loadDialog.dismiss();
                    }
                }).launch();    //启动压缩
    }

    /**
     * Shows the server's tips title and message after a save. Both buttons close this screen, and
     * confirm first opens ActivityPriceInterval with type 2 and the new room's id.
     */
    private void showView(String title, String msg, final String id) {
        final Dialog dialog = new Dialog(this, R.style.SetDialog);
        dialog.setContentView(R.layout.dialog_toast_set_time);
        TextView msgView = dialog.findViewById(R.id.msg);
        Button cancel = dialog.findViewById(R.id.cancel);
        Button confirm = dialog.findViewById(R.id.confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAddBaoJian.this, ActivityPriceInterval.class);
                intent.putExtra("id", id);
                intent.putExtra("type", 2);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        msgView.setText(msg);
        TextView titleView = dialog.findViewById(R.id.title);
        titleView.setText(title);
        dialog.show();
    }
}
