/*
 * An Android screen for editing an existing room record whose id comes in the launching intent.
 * onCreate binds views through initView and setView, and each onResume reloads the record through
 * getData, which fills the facility, price, tea, gift and image lists. Saving runs through
 * onClick: local images without a storage key go to upImage, which compresses and uploads each one
 * and stores the returned key at that image's index. The last upload to finish calls editBaojian,
 * which posts the form. The images and keys lists stay aligned by index, and loadDialog is shown
 * before uploads and closed on the send response or on any failure.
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
import com.telnebex.serve.module.message.entity.Data;
import com.telnebex.serve.module.message.entity.Facility;
import com.telnebex.serve.module.message.entity.Image;
import com.telnebex.serve.module.message.entity.SelectButton;
import com.telnebex.serve.module.message.entity.TimePrice;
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
 * 编辑包间
 */
public class ActivityEditBaoJian extends TelneBexBaseActivity implements View.OnClickListener {
    /**
     * View fields are bound in initView and are used by setView and the callbacks, so initView
     * must run first.
     */
    ImageView back;
    TextView title;
    ImageView right;
    TextView baojianType;
    Spinner spinner2;
    TextView num;
    RecyclerView facilityList;
    TextView addImage;
    TextView deleteImage;
    RecyclerView recyImage;
    TextView setPrice;
    RecyclerView listView;
    RecyclerView recy1, recy2;
    Button editBaojian;


    List<Image> images = new ArrayList<>();
    /**
     * Spinner entries for the room count. The chosen string becomes baojianNum, and getData
     * selects position ParlorNum - 1, so a stored count of 3 selects position 2, which shows "3".
     */
    String arr[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
    AdapterImage adapterImage;
    AdapterPriceTime adapterPrice;
    AdapterButton adapter3;
    AdapterButton adapter4;
    AdapterFacility adapterFacility;
    /**
     * Cleared in every onResume and refilled by getPriceTime, so it always mirrors the server's
     * price rows. Their ids are sent as cIds.
     */
    List<TimePrice> timePricesList = new ArrayList<>();
    /**
     * Tea options for the first grid and gift options for the second. Selected ids from both are
     * added to fIds on save.
     */
    List<SelectButton> adapter3List = new ArrayList<>();
    List<SelectButton> adapter4List = new ArrayList<>();
    /**
     * Facility groups, each holding selectable items. Filled once, so later loads keep the
     * selections made on this screen.
     */
    List<Facility> facilities = new ArrayList<>();
    LoadDialog loadDialog;

    /**
     * Sent as pid with every request. It stays empty when the intent has no "id" extra.
     */
    String id = "";
    /**
     * Upload token passed to each uploadManager.put call.
     */
    String token = "";
    /**
     * baojianTypeId is empty until the first successful load, and getData uses that emptiness as
     * its first-load flag. baojianNum is set only by the spinner listener.
     */
    String baojianTypeId = "",baojianNum = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_baojian);
        initView();
    }

    @Override
    protected void initView() {
        // The id is read before setView and onResume, because every request sends it.
        if (getIntent() != null && getIntent().hasExtra("id")){
            id = getIntent().getStringExtra("id");
        }
        // The token is read once here and reused by every upload started on this screen.
        loadDialog = new LoadDialog(ActivityEditBaoJian.this);
        token = new UserData(this).getToken();
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        right = findViewById(R.id.right);
        baojianType = findViewById(R.id.baojianType);
        spinner2 = findViewById(R.id.spinner2);
        num = findViewById(R.id.num);
        facilityList = findViewById(R.id.facility_list);
        addImage = findViewById(R.id.add_image);
        deleteImage = findViewById(R.id.delete_image);
        recyImage = findViewById(R.id.recy_image);
        setPrice = findViewById(R.id.set_price);
        listView = findViewById(R.id.list);
        recy1 = findViewById(R.id.recy_1);
        recy2 = findViewById(R.id.recy_2);
        editBaojian = findViewById(R.id.edit_baojian);
        // Called last because it configures every view bound above.
        setView();
    }

    @Override
    protected void setView() {
        // The right-hand icon is turned into a delete button, and its click opens the confirmation
        // in onClick.
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText("编辑包间");
        right.setBackgroundResource(R.mipmap.delete);
        setPrice.setOnClickListener(this);
        right.setOnClickListener(this);
        facilityList.setLayoutManager(new LinearLayoutManager(this));
        adapterFacility = new AdapterFacility(this, facilities);
        facilityList.setAdapter(adapterFacility);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, R.layout.adapter_text, arr);
        spinner2.setAdapter(adapter2);
        // The spinner reports its position on first layout and on each user pick. That includes
        // the setSelection made in getData, so baojianNum follows the server value until the user
        // changes it.
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                baojianNum = arr[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Images scroll horizontally. The adapter shares the images list, so changes to that list
        // need a notify call before they show.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        addImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        recyImage.setLayoutManager(manager);
        adapterImage = new AdapterImage(this, images);
        recyImage.setAdapter(adapterImage);

        adapterPrice = new AdapterPriceTime(this, timePricesList);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapterPrice);
        // The tea and gift grids show three buttons per row. Their adapters differ only in their
        // list and in the last constructor argument.
        recy1.setLayoutManager(new GridLayoutManager(this, 3));
        adapter3 = new AdapterButton(this, adapter3List, 0);
        adapter4 = new AdapterButton(this, adapter4List, 1);
        recy1.setAdapter(adapter3);
        recy2.setLayoutManager(new GridLayoutManager(this, 3));
        recy2.setAdapter(adapter4);
        editBaojian.setOnClickListener(this);
        // Keeps the tea count between 1 and 20: typing 0 becomes "1" and 25 becomes "20". The
        // setText inside onTextChanged calls this watcher again with a value in range, so no
        // further change follows.
        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field is left alone so the user can clear it while typing.
                if (!"".equals(charSequence.toString())) {
                    int c = Integer.valueOf(charSequence.toString());
                    if (c == 0) {
                        num.setText("1");
                    }else if (c > 20){
                        num.setText("20");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right:
                // Confirmation dialog. The positive button starts the delete request and closes
                // the dialog, and the negative button only closes it.
                final Dialog dialog = new Dialog(ActivityEditBaoJian.this, R.style.SetDialog);
                dialog.setContentView(R.layout.dialog);
                TextView text = dialog.findViewById(R.id.text);
                text.setText("是否删除?");
                Button positiveButton = dialog.findViewById(R.id.positiveButton);
                Button negativeButton = dialog.findViewById(R.id.negativeButton);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteBaojian();
                        dialog.dismiss();
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.add_image:
                // The picker limit keeps the total at nine: with 4 images present, up to 5 more
                // can be chosen.
                FunctionConfig config = new FunctionConfig.Builder()
                        .setMutiSelectMaxSize(9 - images.size())
                        .build();
                GalleryFinal.openGalleryMuti(123, config, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                        // Picked photos are appended past the end of keys, so the next save
                        // uploads them.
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
                imageDelete();
                break;
            case R.id.set_price:
                // Opens the price screen for this room with type 2. Prices edited there show on
                // return, because onResume reloads the price list.
                Intent intent = new Intent(ActivityEditBaoJian.this, ActivityPriceInterval.class);
                intent.putExtra("id",id);
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            case R.id.edit_baojian:
                // Saving is refused only when no image has a key and there is no usable image.
                if (keys.size() < 1 && (images.size() < 1 || images.get(0) == null)){
                    ToastUtil.show(ActivityEditBaoJian.this, "最少添加一张图片");
                    return;
                }
                // keys holds the storage key of each image already uploaded at that image's index
                // in images (null where an upload has not returned). When every image has a key,
                // the form is sent at once. Otherwise only the images without a key are uploaded,
                // and the upload that gives the last image its key sends the form.
                if (keys.size() >= images.size() && !keys.contains(null)){
                    loadDialog.show();
                    editBaojian();
                }else{
                    loadDialog.show();
                    // Example: with 5 images and keys [a, null, c], indexes 1, 3 and 4 are
                    // uploaded and the others keep their keys.
                    for (int i = 0; i < images.size() ; i++) {
                        if (i >= keys.size() || keys.get(i) == null) upImage(images.get(i).getPath(), i);
                    }
                }
                break;
        }
    }

    /**
     * Sends the room id. A reply with code 0 closes the screen. Other codes, unparsable replies
     * and network failures leave the screen open with no message.
     */
    private void deleteBaojian(){
        Map<String,String> map = new TreeMap<>();
        map.put("pid",id);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0){
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        },"https://api.merchant-backend.example/api/Merchant/DeleteParLor");
    }

    /**
     * Removes every selected image. After each removal the scan restarts at index 0 (i becomes -1,
     * then 0), because later items have shifted down one place. A key (or the null of a pending
     * upload) is removed only when the image had one, that is, when its index is below keys.size().
     */
    private void imageDelete() {
        int i = 0;
        while (i < images.size()) {
            if (images.get(i).isSelect()) {
                if (i < keys.size()){
                    keys.remove(i);
                }
                images.remove(i);
                // After the removal, the full refresh redraws the remaining rows at their shifted
                // positions.
                adapterImage.notifyItemRemoved(i);
                adapterImage.notifyDataSetChanged();
                i = -1;
            }
            i += 1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getPriceTime appends without checking for earlier rows, so this clear keeps each return
        // from duplicating the price rows. onResume also runs after onCreate, so this is the first
        // load too.
        timePricesList.clear();
        getData();
    }

    /**
     * Loads the room by pid. The room count and tea count are set on the first load only, and the
     * facility, tea, gift and image lists are filled only while they are empty. Counts, selections
     * and added images made here therefore survive a return from the picker or the price screen.
     */
    private void getData(){
        // Requests the room by pid and, on code 0, reads the Commodity object and the per-list
        // arrays from data. Other codes are ignored.
        Map<String,String> map = new TreeMap<>();
        map.put("pid",id);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0){
                        JSONObject data = object.optJSONObject("data");

                        JSONObject baojianInfo = data.optJSONObject("Commodity");
                        // The type name is refreshed on every load, even after the first.
                        baojianType.setText(baojianInfo.optString("TypeName"));
                        if ("".equals(baojianTypeId)) {
                            // Set on the first load only. ParlorNum 1 selects position 0. Setting
                            // num passes through the TextWatcher, so a stored tea count of 0 shows
                            // as "1".
                            spinner2.setSelection(baojianInfo.optInt("ParlorNum") - 1);
                            num.setText(baojianInfo.optInt("TeaNum") + "");
                        }
                        // Filling this id ends the first load, so later resumes keep the counts
                        // edited here.
                        baojianTypeId = baojianInfo.getJSONObject("TypeData").optString("Id");

                        // These four arrays are read with getJSONArray, which throws when one is
                        // missing. The catch below then skips the arrays after it. ImgList uses
                        // optJSONArray, and getImages accepts the null that this can return.
                        getFacility(data.getJSONArray("FacilityList"));
                        getPriceTime(data.getJSONArray("ChargeList"));
                        getChaShui(data.getJSONArray("TeaData"));
                        getZengping(data.getJSONArray("GivingList"));
                        getImages(data.optJSONArray("ImgList"));
                    }
                } catch (JSONException e) {
                    LogUtil.d("TAG",e.getMessage() + "--111");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        },"https://api.merchant-backend.example/api/Merchant/GetParlorInfo");
    }

    /**
     * Appends one key and one image per server entry, in the same order, so that index i of both
     * lists describes the same picture.
     */
    private void getImages(JSONArray array){
        // Server images are loaded only while images is empty, so each one gets its key at the
        // matching index.
        if (array != null && images.size() <=0){
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject value = array.getJSONObject(i);
                    keys.add(value.optString("Key"));
                    Image image = new Image();
                    // Server images use their web address as the path. The images adapter displays
                    // them the same way as local files.
                    image.setPath(value.optString("HttpsPath"));
                    images.add(image);
                }
                adapterImage.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds one Facility per group, titled by its Key, with one Data item per entry of its Value
     * array. An item counts as selected unless the string read from FkId is "null".
     */
    private void getFacility(JSONArray data){
        LogUtil.d("TAG",data.toString() + "--");
        if(facilities.size() <=0  && data != null){
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    Facility f = new Facility();
                    // getString throws when a field is missing, and the catch below then drops the
                    // groups not yet added, while those already added stay.
                    f.setTitle(object.getString("Key"));

                    JSONArray value = object.getJSONArray("Value");

                    List<Data> facilityValues = new ArrayList<>();
                    for (int x = 0; x < value.length(); x++) {
                        JSONObject facility = value.getJSONObject(x);
                        Data facilityValue = new Data();
                        facilityValue.setText(facility.getString("ShowTxt"));
                        facilityValue.setId(facility.getString("Id"));
                        // With org.json, a JSON null read through getString comes back as the text
                        // "null", so this comparison detects an unlinked item.
                        if (!facility.getString("FkId").equals("null")){
                            facilityValue.setSelect(true);
                        }else {
                            facilityValue.setSelect(false);
                        }
                        facilityValues.add(facilityValue);
                    }
                    f.setList(facilityValues);
                    facilities.add(f);
                }
                adapterFacility.notifyDataSetChanged();
            } catch (JSONException e) {
                LogUtil.d("TAG",e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns each charge row into a TimePrice whose time label is start and end joined by "-", for
     * example "09:00-12:00". The row's Id is what editBaojian sends.
     */
    private void getPriceTime(JSONArray data){
        if (data != null){
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject value = data.getJSONObject(i);
                    TimePrice timePrice = new TimePrice();
                    timePrice.setTime(value.optString("StaTimeTxt")+"-"+value.optString("EndTimeTxt"));
                    timePrice.setStartPrice(value.optString("StaMoney"));
                    timePrice.setOverPrice(value.optString("Overtime"));
                    timePrice.setId(value.optString("Id"));
                    timePricesList.add(timePrice);
                }
                adapterPrice.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fills the tea grid once, with the same "null" FkId rule for selection. Later loads leave the
     * user's toggles in place.
     */
    private void getChaShui(JSONArray data){
        if(adapter3List.size() <=0  && data != null) {
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject ob = data.getJSONObject(i);
                    SelectButton selectButton = new SelectButton();
                    selectButton.setText(ob.optString("ShowTxt"));
                    selectButton.setId(ob.optString("Id"));
                    if ("null".equals(ob.optString("FkId"))){
                        selectButton.setSelect(false);
                    }else {
                        selectButton.setSelect(true);
                    }
                    adapter3List.add(selectButton);
                }
                adapter3.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same as the tea grid, for the gift options shown in the second grid.
     */
    private void getZengping(JSONArray data){
        if(adapter4List.size() <=0  && data != null) {
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject ob = data.getJSONObject(i);
                    SelectButton selectButton = new SelectButton();
                    selectButton.setText(ob.optString("ShowTxt"));
                    selectButton.setId(ob.optString("Id"));
                    if ("null".equals(ob.optString("FkId"))){
                        selectButton.setSelect(false);
                    }else {
                        selectButton.setSelect(true);
                    }
                    adapter4List.add(selectButton);
                }
                adapter4.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * keys.get(i) is the storage key of images.get(i). Entries of images past keys.size(), or whose
     * key is null, are local files not yet uploaded. Every add or remove must keep both lists
     * aligned.
     */
    List<String> keys = new ArrayList<>();
    List<String> getImages = new ArrayList<>();
    /**
     * Builds the edit request from the current screen state. fIds merges the selected facility
     * items, tea options and gift options into one array, in that order.
     */
    private void editBaojian(){
        List<String> fIds = new ArrayList<>();
        List<String> priceId = new ArrayList<>();

        // Every price row is sent, whether or not it is selected. The list holds only what the
        // latest load returned.
        for (int i = 0; i < timePricesList.size(); i++) {
            priceId.add(timePricesList.get(i).getId());
        }

        for (int i = 0; i < facilities.size(); i++) {
            List<Data> s = facilities.get(i).getList();
            for (int x = 0; x < s.size(); x++) {
                if (s.get(x).isSelect()){
                    fIds.add(s.get(x).getId());
                }
            }
        }

        for (int i = 0; i < adapter3List.size(); i++) {
            if (adapter3List.get(i).isSelect()){
                fIds.add(adapter3List.get(i).getId());
            }
        }

        for (int i = 0; i < adapter4List.size(); i++) {
            if (adapter4List.get(i).isSelect()){
                fIds.add(adapter4List.get(i).getId());
            }
        }

        Map<String,String> map = new TreeMap<>();
        map.put("pid",id);
        LogUtil.d("TAG",id + "----------id");
        // The type id comes from the last load. If no load has succeeded, it is still empty.
        map.put("type", baojianTypeId);
        map.put("num", baojianNum);
        // Sent as typed, after trimming. The watcher has already limited the range.
        map.put("teanum", num.getText().toString().trim());
        // sIds lists the storage keys in image order. It is sent only once every image has its
        // key.
        map.put("sIds", AppUtil.getArrJson(keys));
        map.put("cIds", AppUtil.getArrJson(priceId));
        map.put("fIds", AppUtil.getArrJson(fIds));
        // The loading dialog closes on any reply. Code 0 either finishes the screen or, when
        // isSpecialTips is true, shows the tips dialog. Any other code shows the server's msg.
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                LogUtil.d("TAG",result);
                if (loadDialog.isShowing()){
                    loadDialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0){
                        JSONObject data = object.getJSONObject("data");
                        if (data.optBoolean("isSpecialTips")){
                            showView(data.optString("tipsTitle"),data.optString("tipsMsg"));
                        }else {
                            finish();
                        }
                    }else {
                        // The screen stays open, so the user can correct the form and save again.
                        // Keys already obtained are reused.
                        ToastUtil.show(ActivityEditBaoJian.this,object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // A network failure only closes the loading dialog. Keys set by finished uploads
                // are kept for the next attempt.
                if (loadDialog.isShowing()){
                    loadDialog.dismiss();
                }
            }
        },"https://api.merchant-backend.example/api/Merchant/EditParLor");

    }

    /**
     * Each call builds its own upload manager with automatic zone choice. It compresses the file
     * at path, then uploads the result with the stored token and no chosen key. index is the
     * image's slot in images and keys.
     */
    private void upImage(String path, final int index){
        Zone zone = new AutoZone(true, null);
        final Configuration config = new Configuration.Builder()
                .zone(zone) //选择机房 自动
                .build();
        final UploadManager uploadManager = new UploadManager(config);
        Luban.get(this)
                .load(new File(path))
                .putGear(Luban.THIRD_GEAR)
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后上传压缩后的图片文件
                        uploadManager.put(file, null, token,
                                new UpCompletionHandler() {
                                    public void complete(String key, ResponseInfo info, JSONObject res) {
                                        // A failed upload has no res: the dialog closes, and a
                                        // retry uploads the images still without a key.
                                        if (!info.isOK()) {
                                            ToastUtil.show(ActivityEditBaoJian.this, "网络异常");
                                            loadDialog.dismiss();
                                            return;
                                        }
                                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                                        while (keys.size() <= index) keys.add(null);
                                        keys.set(index, res.optString("key"));
                                        // This fires once every image has its key, when the last
                                        // pending upload completes. Uploads may complete in any
                                        // order, and each one sets its key at its image's index.
                                        if (keys.size() == images.size() && !keys.contains(null)){
                                            LogUtil.d("TAG", AppUtil.getArrJson(keys));
                                            editBaojian();
                                        }
                                    }
                                }, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This image gets no key, so the edit is not sent: the dialog closes.
                        ToastUtil.show(ActivityEditBaoJian.this, "图片压缩失败");
                        loadDialog.dismiss();
                    }
                }).launch();    //启动压缩
    }

    /**
     * Shows the server's tips after a successful save. Cancel closes the screen. Confirm opens the
     * price screen with type 2 and leaves this screen open, so onResume reloads the prices on
     * return.
     */
    private void showView(String title,String msg){
        final Dialog dialog = new Dialog(this, R.style.SetDialog);
        dialog.setContentView(R.layout.dialog_toast_set_time);
        TextView msgView = dialog.findViewById(R.id.msg);
        Button cancel = dialog.findViewById(R.id.cancel);
        Button confirm = dialog.findViewById(R.id.confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityEditBaoJian.this, ActivityPriceInterval.class);
                intent.putExtra("id",id);
                intent.putExtra("type",2);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        msgView.setText(msg);
        TextView titleView = dialog.findViewById(R.id.title);
        titleView.setText(title);
        dialog.show();
    }
}
