/*
 * Loads the merchant's hall data (count, minimum spend, images and facility options), lets the
 * user add photos, delete selected ones and toggle facilities, then saves it all. onCreate runs
 * initView, which calls setView to bind widgets and adapters, and then getData fills the spinner,
 * the money field, images, keys and mList. On save, each image past keys.size() is compressed and
 * uploaded in turn by upImage. Each success appends a key and starts the next upload, and the last
 * one calls editDating, which sends the keys and the selected facility ids.
 */
package com.telnebex.serve.module.message.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.telnebex.serve.module.message.entity.Data;
import com.telnebex.serve.module.message.entity.Image;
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
 * Edits hall info. Images live in images, and the storage keys in keys line up with them by index.
 * The first keys.size() images are already stored; any after that are local paths still to upload.
 */
public class ActivityEditDatingInfo extends TelneBexBaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    Spinner spinner2;
    RecyclerView recyImage;
    RecyclerView recy;
    TextView addImage;
    TextView deleteImage;
    EditText money;
    Button editKazuo;
    AdapterImage adapterImage;
    List<Image> images = new ArrayList<>();
    /**
     * Spinner choices: position p shows and selects arr[p], so a stored count of n is shown by
     * selecting position n - 1.
     */
    String[] arr = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"
            , "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
    AdapterAlterServeContent adapter;
    /**
     * Written only by the spinner's onItemSelected and sent as num by editDating; it stays empty
     * until that listener runs.
     */
    String baojianNum = "";
    /**
     * keys.get(i) belongs to images.get(i). Deletion and upload must keep the two lists aligned.
     */
    List<String> keys = new ArrayList<>();
    TextView typeTitle , danwei , imagetext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_kazuo);
        initView();
        getData();
    }

    /**
     * Shown before a save starts and dismissed on each way the save can end: upload failure,
     * compression error, or the save request's result or failure.
     */
    LoadDialog loadDialog;
    /**
     * Read once in initView and reused as the upload token for every image in a save.
     */
    String token = "";

    @Override
    protected void initView() {
        // Placeholder must be added before setView hands images to AdapterImage.
        images.add(null);
        loadDialog = new LoadDialog(this);
        token = new UserData(this).getToken();
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        spinner2 = findViewById(R.id.spinner2);
        recyImage = findViewById(R.id.recy_image);
        addImage = findViewById(R.id.add_image);
        deleteImage = findViewById(R.id.delete_image);
        money = findViewById(R.id.money);
        editKazuo = findViewById(R.id.edit_kazuo);
        recy = findViewById(R.id.recy);
        typeTitle = findViewById(R.id.type_title);
        danwei = findViewById(R.id.danwei);
        imagetext = findViewById(R.id.imagetext);
        setView();
    }

    @Override
    protected void setView() {
        typeTitle.setText("大厅数量");
        danwei.setText("桌");
        imagetext.setText("大厅图片");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText("编辑大厅信息");
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.adapter_text, arr);
        spinner2.setAdapter(adapter2);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyImage.setLayoutManager(manager);
        adapterImage = new AdapterImage(this, images);
        recyImage.setAdapter(adapterImage);
        addImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        editKazuo.setOnClickListener(this);
        recy.setLayoutManager(new GridLayoutManager(this, 3));
        // mList is still empty here; getData fills it later and notifies this adapter.
        adapter = new AdapterAlterServeContent(this, mList);
        recy.setAdapter(adapter);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                baojianNum = arr[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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
                // Caps the whole list at nine real images, with the placeholder not counted:
                // images [null] gives 9 - 1 + 1 = 9 picks, and four real images give 9 - 4 + 0 =
                // 5.
                FunctionConfig config = new FunctionConfig.Builder().setMutiSelectMaxSize(9 - images.size() + (images.contains(null) ? 1 : 0)).build();
                GalleryFinal.openGalleryMuti(123, config, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                        // New picks are appended after the stored images, so they sit at indices
                        // >= keys.size(), where the upload chain looks for them.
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
                imageDelete();
                break;
            case R.id.edit_kazuo:
                // Passes if at least one key is stored or the first entry is a real image; a list
                // holding only the placeholder, or an empty list, is rejected.
                if ((keys.size() < 1) && (images.size() < 1 || images.get(0) == null)) {
                    ToastUtil.show(this, "最少添加一张图片");
                    return;
                }
                if ("".equals(money.getText().toString())) {
                    ToastUtil.show(this, "最低消费不能为空");
                    return;
                }
                // When every image already has a key, nothing needs uploading; for example, 3 keys
                // and 3 images go straight to editDating.
                if (keys.size() >= images.size()) {
                    loadDialog.show();
                    editDating();
                } else {
                    loadDialog.show();
                    // Only images from index keys.size() onward are uploaded, one after another,
                    // so each key is appended at its image's index. The upload that makes the
                    // counts equal calls editDating.
                    upImage(images.get(keys.size()).getPath());
                }

                break;
            default:
                break;
        }
    }

    /**
     * Removes every image whose select flag is set. After each removal i is set to -1, so the loop
     * restarts at index 0 and the shifted indices skip nothing. A key is removed at the same index
     * only when the image is a stored one (i < keys.size()). For example, with 2 keys and 3
     * images, deleting index 2 removes only a local path and leaves keys unchanged.
     */
    private void imageDelete() {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) != null && images.get(i).isSelect()) {
                if (i < keys.size()) {
                    keys.remove(i);
                }
                images.remove(i);
                adapterImage.notifyItemRemoved(i);
                adapterImage.notifyDataSetChanged();
                i = -1;
            }
        }
    }

    /**
     * Facility options filled by getData; editDating sends the ids of entries whose select flag is
     * set.
     */
    List<Data> mList = new ArrayList<>();

    private void getData() {
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        map.put("type", 1);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a response with code 0 fills the form; any other code, or a network
                    // failure, leaves it at its defaults.
                    if (object.optInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        JSONObject info = data.optJSONObject("Commodity");
                        if (info != null) {
                            // Turns the count into a spinner position: a ParlorNum of 5 selects
                            // index 4, which shows "5".
                            spinner2.setSelection(info.optInt("ParlorNum") - 1);
                            money.setText(info.optInt("MinConsumption") + "");
                        }
                        getImages(data.optJSONArray("ImgList"));
                        JSONArray f = data.optJSONArray("FacilityList");
                        if (f != null && f.length() > 0) {
                            // Only the first facility group's Value array becomes options; any
                            // later groups are ignored.
                            JSONArray arr = f.getJSONObject(0).getJSONArray("Value");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject value = arr.getJSONObject(i);
                                Data da = new Data();
                                da.setText(value.optString("ShowTxt"));
                                // optString renders a JSON null as "null", so any other FkId marks
                                // the facility as already chosen.
                                if(!"null".equals(value.optString("FkId"))){
                                    da.setSelect(true);
                                }
                                da.setId(value.getString("Id"));
                                mList.add(da);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.shop.example/api/Merchant/GetSpecialParlorInfo");

    }

    /**
     * Each entry appends its Key to keys and its HttpsPath image to images in the same order, so
     * stored images take indices 0 to keys.size() - 1.
     */
    private void getImages(JSONArray array) {
        // Server images load only while the list is empty or holds just the placeholder.
        if (array != null && (images.size() <= 0 || images.get(0) == null)) {
            try {
                images.remove(null);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject value = array.getJSONObject(i);
                    keys.add(value.optString("Key"));
                    Image image = new Image();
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
     * Compresses the file at path with Luban's third gear, then uploads the result. Success and
     * failure come back through callbacks, so the next upload or the save starts from inside
     * complete, not from the caller.
     */
    private void upImage(String path) {
        Zone zone = new AutoZone(true, null);
        Configuration config = new Configuration.Builder()
                .zone(zone)
                .build();
        UploadManager uploadManager = new UploadManager(config);
        Luban.get(this).load(new File(path)).putGear(Luban.THIRD_GEAR).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                // No key is given, so the key to store is read from the response body's "key"
                // field.
                uploadManager.put(file, null, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            keys.add(res.optString("key"));
                            // Example: with 2 keys and 4 images, a success makes 3 keys, so
                            // images[3] is uploaded next; the following success makes 4 keys,
                            // which equals 4 images, so editDating runs.
                            if (keys.size() == images.size()) {
                                LogUtil.d("TAG", AppUtil.getArrJson(keys));
                                editDating();
                            } else if (keys.size() < images.size()) {
                                upImage(images.get(keys.size()).getPath());
                            }
                        } else {
                            // A failed upload ends the chain, but keys added before it stay.
                            // Pressing save again resumes at the first image without a key.
                            loadDialog.dismiss();
                        }
                    }
                }, null);
            }

            @Override
            public void onError(Throwable e) {
                loadDialog.dismiss();
            }
        }).launch();
    }

    /**
     * Collects the ids of selected facilities, then sends the count, minimum spend, image keys and
     * facility ids in one request.
     */
    private void editDating() {
        List<String> fIds = new ArrayList<>();
        for(int x = 0 ; x< mList.size();x++){
            if(mList.get(x).isSelect()){
                fIds.add(mList.get(x).getId());
            }
        }
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        map.put("type", "1");
        map.put("num", baojianNum);
        map.put("minconsumption", money.getText().toString());
        // Sends the keys as a JSON array in image order, so stored images keep the order shown in
        // the list.
        map.put("sids", AppUtil.getArrJson(keys));
        map.put("fids", AppUtil.getArrJson(fIds));
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                loadDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    // The screen closes only on code 0; on any other code or a failure the dialog
                    // is dismissed and the form stays for another attempt.
                    if (object.optInt("code") == 0) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                loadDialog.dismiss();
            }
        }, "https://api.shop.example/api/Merchant/EditSpecialParlor");
    }
}
