/*
 * Edits the card-seat listing. getData loads the current count, minimum spend, pictures and
 * facility options into the form. On submit, every picture that has no storage key yet is
 * compressed and uploaded one at a time, and each returned key is appended to keys. Once keys and
 * images are the same length, editKazuo posts the form. The images and keys lists are
 * index-aligned: the first keys.size() images already have a key, and the rest still need
 * uploading.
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

public class ActivityEditKaZuo extends TelneBexBaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title;
    Spinner spinner2;
    RecyclerView recyImage;
    TextView addImage, deleteImage, imagetext;
    EditText money;
    Button editKazuo;
    RecyclerView recy;
    AdapterImage adapterImage;
    /**
     * Holds the pictures shown by adapterImage. It starts with a single null entry, which is
     * dropped as soon as real pictures are added by the gallery or by getImages. The image at
     * index i has a key only when i < keys.size().
     */
    List<Image> images = new ArrayList<>();
    /**
     * Spinner choices. Position i shows the count i + 1, so a server ParlorNum of 3 maps to
     * position 2.
     */
    String[] arr = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
    String baojianNum = "";//包间数量
    /**
     * Kept in the same order as images, because uploads run strictly one after another and
     * deletions remove from both lists at the same index.
     */
    List<String> keys = new ArrayList<>();//七牛返回的key
    /**
     * Sent as the upload token with each storage put in upImage.
     */
    String token = "";
    /**
     * Facility options from the first FacilityList group. Only entries flagged as selected are
     * sent as fids by editKazuo.
     */
    List<Data> mList = new ArrayList<>();
    AdapterAlterServeContent adapter;
    LoadDialog loadDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_kazuo);
        initView();
        getData();
    }

    @Override
    protected void initView() {
        // The null entry counts as "no real picture yet". Both the submit check and getImages test
        // for it at index 0.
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
        imagetext=findViewById(R.id.imagetext);

        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        imagetext.setText("卡座图片");

        title.setText("编辑卡座信息");

        ArrayAdapter adapter2 = new ArrayAdapter(this, R.layout.adapter_text, arr);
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
        adapter = new AdapterAlterServeContent(this, mList);
        recy.setAdapter(adapter);

        // Keeps baojianNum equal to the displayed count, including when getData calls
        // setSelection, so the num sent on submit matches the spinner.
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                baojianNum = arr[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_image:
                // The limit is nine pictures in total, and the null entry does not count. With
                // images = [null] the limit is 9 - 1 + 1 = 9; with three real pictures it is 9 - 3
                // = 6.
                FunctionConfig config = new FunctionConfig.Builder().setMutiSelectMaxSize(9 - images.size() + (images.contains(null) ? 1 : 0)).build();
                GalleryFinal.openGalleryMuti(123, config, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                        // Drops the null entry before appending, so index 0 becomes a real picture
                        // and the lists stay aligned with keys.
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

                    }   //错误回调
                });
                break;
            case R.id.delete_image:
                imageDelete();
                break;
            case R.id.edit_kazuo:
                // Passes only if some key already exists or the first entry is a real picture. A
                // list holding only the null entry and no keys is rejected.
                if (keys.size() < 1 && (images.size() < 1||images.get(0)==null)) {
                    ToastUtil.show(this, "最少添加一张图片");
                    break;
                }
                if ("".equals(money.getText().toString())) {
                    ToastUtil.show(this, "最低消费不能为空");
                    break;
                }
                // When every picture already has a key, the form is posted at once. Otherwise
                // uploading starts at the first picture without a key (index keys.size()), and
                // upImage continues the chain from there.
                if (keys.size() >=images.size()) {
                    loadDialog.show();
                    editKazuo();
                } else {
                    loadDialog.show();
                    upImage(images.get(keys.size()).getPath());
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Removes every picture marked as selected, along with its key when it has one. Scanning
     * restarts from the beginning after each removal, because removing an element shifts the later
     * indices down.
     */
    private void imageDelete() {
        for (int i = 0; i < images.size(); i++) {//如果有被选中则删除Picture
            if(images.get(i)!=null){
                if (images.get(i).isSelect()) {
                    // Only the first keys.size() pictures own a key. Removing the key at the same
                    // index keeps the two lists aligned.
                    if (i < keys.size())
                        keys.remove(i);
                    images.remove(i);
                    adapterImage.notifyItemRemoved(i);
                    adapterImage.notifyDataSetChanged();
                    // Set to -1 so the loop's i++ resumes the scan at index 0 of the shortened
                    // list.
                    i = -1;
                }
            }
        }
    }

    private void getData() {
        Map map = new TreeMap<>();
        map.put("mid", new UserData(this).getMid());
        // The same mid/type 0 query is sent by ActivityKaZuoInfo, and editKazuo also sends type
        // "0".
        map.put("type", 0);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    if (code == 0) {
                        JSONObject data = object.getJSONObject("data");

                        JSONObject info = data.optJSONObject("Commodity");
                        if (info != null) {
                            // ParlorNum 5 selects position 4, which shows "5".
                            spinner2.setSelection(info.optInt("ParlorNum") - 1);
                            money.setText(info.optInt("MinConsumption") + "");
                        }
                        JSONArray array = data.optJSONArray("ImgList");
                        getImages(array);

                        // Only the first group's Value array becomes the facility grid.
                        JSONArray f = data.getJSONArray("FacilityList");
                        if (f != null && f.length() > 0) {
                            JSONArray arr = f.getJSONObject(0).getJSONArray("Value");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject value = arr.getJSONObject(i);
                                Data fa = new Data();
                                fa.setText(value.optString("ShowTxt"));
                                // optString turns a JSON null FkId into the text "null", so only
                                // options with a real FkId start out selected.
                                if (!"null".equals(value.optString("FkId")))
                                    fa.setSelect(true);
                                fa.setId(value.getString("Id"));
                                mList.add(fa);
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
        }, "https://api.service.example/api/Merchant/GetSpecialParlorInfo");
    }

    private void getImages(JSONArray array) {
        // Server pictures are merged only while no real picture is present, so pictures the user
        // already picked are not mixed with them. Each server picture's key is pushed together
        // with its path, which keeps the two lists aligned.
        if (array != null&&(images.size()<=0||images.get(0)==null)) {
            try {
                images.remove(null);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject value = array.getJSONObject(i);
                    keys.add(value.optString("Key"));
                    Image image = new Image();
                    // HttpsPath is stored as the path, but upImage is never reached for these
                    // pictures, because each already has a key.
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
     * Compresses the file at path, uploads it, and then recurses for the next picture that has no
     * key. On any failure the loading dialog is closed. Keys gathered before the failure are kept,
     * so pressing submit again resumes from keys.size().
     */
    private void upImage(final String path) {
        Zone zone = new AutoZone(true, null);
        Configuration config = new Configuration.Builder().zone(zone).build();
        final UploadManager uploadManager = new UploadManager(config);
        Luban.get(this).load(new File(path)).putGear(Luban.THIRD_GEAR).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                // A null key lets the storage side assign the name. That name is read from res in
                // complete.
                uploadManager.put(file, null, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            // Appending here is what moves the chain forward. After this,
                            // keys.size() is the index of the next picture to upload.
                            keys.add(res.optString("key"));
                            // Equal lengths mean every picture now has a key. Example: three
                            // pictures with one server key give uploads for indexes 1 and 2, then
                            // the post.
                            if (keys.size() == images.size()) {
                                LogUtil.d("TAG", AppUtil.getArrJson(keys));
                                editKazuo();
                            } else if (keys.size() < images.size()) {
                                upImage(images.get(keys.size()).getPath());
                            }
                        } else {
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
     * Posts the count, minimum spend, all picture keys as a JSON array and the ids of the selected
     * facilities. The loading dialog is closed on any reply, and the screen closes only when code
     * is 0.
     */
    private void editKazuo() {
        List<String> fIds = new ArrayList<>();
        for (int x = 0; x < mList.size(); x++) {
            if (mList.get(x).isSelect()) {
                fIds.add(mList.get(x).getId());
            }
        }

        Map params = new TreeMap<>();
        params.put("mid", new UserData(this).getMid());
        params.put("type", "0");
        params.put("num", baojianNum);
        params.put("minconsumption", money.getText().toString());
        params.put("sids", AppUtil.getArrJson(keys));
        params.put("fids", AppUtil.getArrJson(fIds));
        new Model().send(params, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                loadDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    if (code == 0) {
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
        }, "https://api.service.example/api/Merchant/EditSpecialParlor");
    }

}
