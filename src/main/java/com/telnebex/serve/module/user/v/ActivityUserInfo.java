/*
 * Collects a merchant's basic details: shop name, phone, legal representative phone, a yes/no
 * chain choice, and at least one of two photos (a business licence and an ID photo). Every text
 * edit, checkbox change and photo pick runs setIsButton, which makes next clickable only when all
 * checks pass. Tapping next compresses and uploads the picked photos to Qiniu one after another,
 * using the token fetched in onResume, and the last upload calls next() to post the details and
 * keys. On result code 0 the returned id is saved as mid, and the tag extra decides which setup
 * screen opens next.
 */
package com.telnebex.serve.module.user.v;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.telnebex.serve.util.AppUtil;
import com.telnebex.serve.util.LoadDialog;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ActivityUserInfo extends TelneBexBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
    TextView title, dialogImage;
    Button nextButton;
    ImageView back, addYingyeImage, shouchiImage;
    CheckBox no, yes;
    TextView upQita;
    EditText shopName, phone, farenPhone;
    //    营业执照图片
    String yingyePath = "";
    //    身份图片
    String shouchiShengfenPath = "";
    /**
     * Trimmed text of the three inputs. setIsButton refreshes these on every change, and next()
     * sends them as they stand.
     */
    String getShopName, getPhone, getFarenPhone;
    /**
     * Qiniu upload token, filled asynchronously by getToken on each resume. It stays empty until
     * the first response arrives, and a failed request keeps the previous value.
     */
    String token = "";
    //    营业执照图片Key
    String yingyePathKey = "";
    //    身份图片key
    String shouchiShengfenPathKey = "";
    /**
     * JSON text from the tag extra. next() reads IsSetAddress and IsSetImg from it to choose the
     * following screen; an empty tag means the default route.
     */
    String tag = "";
    LoadDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the gallery, so the token is fetched
        // again each time the screen comes back to the front.
        getToken();

    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("tag")) {
                tag = getIntent().getStringExtra("tag");
            }
        }
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        dialog = new LoadDialog(this);
        nextButton = findViewById(R.id.next_button);
        dialogImage = findViewById(R.id.dialog_image);
        shopName = findViewById(R.id.shop_name);
        phone = findViewById(R.id.phone);
        farenPhone = findViewById(R.id.faren_phone);
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        addYingyeImage = findViewById(R.id.add_yingye_image);
        upQita = findViewById(R.id.up_qita);
        shouchiImage = findViewById(R.id.shouchi_image);
        setView();
    }

    @Override
    protected void setView() {
        // yes is checked before the checkbox listeners are attached, so this does not trigger
        // validation, and the chain choice already counts as made.
        yes.setChecked(true);
        title.setText("基础信息");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(this);
        // This must come after setOnClickListener, which makes a view clickable. setIsButton later
        // turns clickability on and off.
        nextButton.setClickable(false);
        addYingyeImage.setOnClickListener(this);
        shouchiImage.setOnClickListener(this);
        dialogImage.setOnClickListener(this);

        // The activity itself is the TextWatcher for all three fields, so any edit reruns
        // setIsButton.
        shopName.addTextChangedListener(this);
        phone.addTextChangedListener(this);
        farenPhone.addTextChangedListener(this);
        yes.setOnCheckedChangeListener(this);
        no.setOnCheckedChangeListener(this);
        upQita.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                // Starts with the licence photo if there is one, otherwise with the ID photo;
                // upImage chains the rest. Nothing happens when neither is set. A retry uploads
                // both again, so keys left from an earlier run are cleared.
                yingyePathKey = "";
                shouchiShengfenPathKey = "";
                if (!"".equals(yingyePath)) {
                    dialog.show();
                    upImage(yingyePath);
                    break;
                } else if (!"".equals(shouchiShengfenPath)) {
                    dialog.show();
                    upImage(shouchiShengfenPath);
                }
                break;
            case R.id.add_yingye_image:
                // One photo per pick. The path is stored at once, and the compressed copy is only
                // used for the preview.
                FunctionConfig config = new FunctionConfig.Builder().setMutiSelectMaxSize(1).build();
                GalleryFinal.openGalleryMuti(123, config, new GalleryFinal.OnHanlderResultCallback() {
                    // setBackground needs API 16, hence the annotation on this callback.
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                        for (int i = 0; i < resultList.size(); i++) {
                            //获得一个选择的照片
                            yingyePath = resultList.get(i).getPhotoPath();
                            Luban.get(ActivityUserInfo.this)
                                    .load(new File(yingyePath))                     //传入要压缩的图片
                                    .putGear(Luban.THIRD_GEAR)      //设定压缩档次，默认三挡
                                    .setCompressListener(new OnCompressListener() { //设置回调
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            try (FileInputStream in = new FileInputStream(file)) {
                                                // The preview is set as the view's background, not
                                                // its image source.
                                                Drawable dr = new BitmapDrawable(BitmapFactory.decodeStream(in));
                                                addYingyeImage.setBackground(dr);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }
                                    }).launch();    //启动压缩

                            // Validation runs right after the path is stored, without waiting for
                            // compression, so next can turn clickable before the preview shows.
                            setIsButton();
                        }
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });
                break;
            case R.id.dialog_image:
                // This local Dialog hides the LoadDialog field named dialog from here to the end
                // of the switch. It only shows the dalog_image layout and closes from its exit
                // icon.
                final Dialog dialog = new Dialog(this, R.style.SetDialog);
                //填充对话框的布局
                dialog.setContentView(R.layout.dalog_image);
                ImageView dialog_exit = dialog.findViewById(R.id.dialog_exit);
                dialog_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.shouchi_image:
                FunctionConfig config1 = new FunctionConfig.Builder().setMutiSelectMaxSize(1).build();
                GalleryFinal.openGalleryMuti(123, config1, new GalleryFinal.OnHanlderResultCallback() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                        for (int i = 0; i < resultList.size(); i++) {
                            //获得一个选择的照片
                            shouchiShengfenPath = resultList.get(i).getPhotoPath();
                            Luban.get(ActivityUserInfo.this)
                                    .load(new File(shouchiShengfenPath))                     //传入要压缩的图片
                                    .putGear(Luban.THIRD_GEAR)      //设定压缩档次，默认三挡
                                    .setCompressListener(new OnCompressListener() { //设置回调
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            try (FileInputStream in = new FileInputStream(file)) {
                                                Drawable dr = new BitmapDrawable(BitmapFactory.decodeStream(in));
                                                shouchiImage.setBackground(dr);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }
                                    }).launch();    //启动压缩

                            setIsButton();
                        }
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });
                break;
        }
    }


    //上传信息
    private void next() {
        // The TreeMap keeps parameters in key order, and main is always sent as an empty string.
        Map<String, String> map = new TreeMap<>();
        map.put("name", getShopName);
        map.put("phone", getPhone);
        map.put("main", "");
        map.put("userid", new UserData(this).getUserId());
        // setIsButton requires one box to be checked before next can be tapped, so chain is 1 for
        // yes and 0 for no.
        if (yes.isChecked()) {
            map.put("chain", "1");
        } else {
            map.put("chain", "0");
        }
        map.put("corporationTel", getFarenPhone);
        // A photo that was not picked is sent with an empty key.
        map.put("businesskey", yingyePathKey);
        map.put("idkey", shouchiShengfenPathKey);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                dialog.dismiss();
                LogUtil.d("TAG", result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    switch (code) {
                        case 0: {
                            // The response's data field becomes the mid kept in UserData, which
                            // ActivityStopImage later sends with its photo keys.
                            new UserData(ActivityUserInfo.this).setMid(object.optString("data"));
                            if (!"".equals(tag)) {
                                // Routing example: tag {"IsSetAddress":true,"IsSetImg":false}
                                // opens ActivityStopImage. A missing flag reads as false, so tag
                                // {} opens the address screen. A tag that is not JSON throws; that
                                // is caught below, so nothing opens although mid was already
                                // saved.
                                JSONObject json1 = new JSONObject(tag);
                                if (!json1.optBoolean("IsSetAddress")) {
                                    Intent intent = new Intent(ActivityUserInfo.this, ActivityAddressIfon.class);
                                    intent.putExtra("tag", tag);
                                    startActivity(intent);

                                } else if (!json1.optBoolean("IsSetImg")) {
                                    // Unlike the address screen, the photo screen is not given the
                                    // tag.
                                    Intent intent = new Intent(ActivityUserInfo.this, ActivityStopImage.class);
                                    startActivity(intent);

                                } else {
                                    Intent intent = new Intent(ActivityUserInfo.this, ActivityStateExamine.class);
                                    startActivity(intent);
                                }
                                finish();
                            } else {
                                //跳转地址信息页面
                                Intent intent = new Intent(ActivityUserInfo.this, ActivityAddressIfon.class);
                                startActivity(intent);
                                finish();
                            }

                            break;
                        }
                        default: {
                            // Any non-zero code shows the server's msg text and keeps the user on
                            // this screen.
                            ToastUtil.show(ActivityUserInfo.this, object.optString("msg"));
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
                // On failure only the dialog closes. Tapping next again clears the keys and reruns
                // every upload.
                dialog.dismiss();

            }
        }, "https://api.merchant.example/api/Merchant/AddShopBasis");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Stores the trimmed inputs and switches next between enabled and disabled. It passes only
     * when the legal representative phone matches AppUtil.phoneType, the phone is a fixed line or
     * also matches it, the name is non-empty, at least one photo is picked, and one box is
     * checked.
     */
    private void setIsButton() {
        getShopName = shopName.getText().toString().trim();
        getPhone = phone.getText().toString().trim();
        getFarenPhone = farenPhone.getText().toString().trim();

        // Example: a valid name and phones, only the ID photo picked, and yes checked enables
        // next. Clearing the name or unchecking yes disables it again.
        if (!getFarenPhone.matches(AppUtil.phoneType) || (!AppUtil.isFixedPhone(getPhone) && !getPhone.matches(AppUtil.phoneType)) || "".equals(getShopName) || ("".equals(yingyePath) && "".equals(shouchiShengfenPath)) || (!yes.isChecked() && !no.isChecked())) {
            // Clickability, not the background, is what actually keeps onClick from running.
            nextButton.setBackgroundResource(R.drawable.button_false);
            nextButton.setClickable(false);
        } else {
            nextButton.setBackgroundResource(R.drawable.button_true);
            nextButton.setClickable(true);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one box unchecks the other, which calls back here with isChecked false and only
        // revalidates. Unchecking the single checked box leaves neither checked, so next is
        // disabled.
        if (isChecked) {
            if (buttonView.getId() == R.id.yes) {
                no.setChecked(false);
            } else {
                yes.setChecked(false);
            }
        }
        setIsButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Revalidation runs on every keystroke in any of the three fields.
        setIsButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /*获取七牛的token*/
    private void getToken() {

        // The endpoint path is also sent as a url parameter alongside the request address.
        Map<String, String> map = new TreeMap<>();
        map.put("url", "/api/Other/GetQiNiuToken");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The data field holds the token; optString gives an empty string when it is
                    // absent.
                    token = object.optString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.merchant.example/api/Other/GetQiNiuToken");
    }

    /**
     * Compresses and uploads one photo, then continues the chain. After the licence, the ID photo
     * is uploaded if one was picked; otherwise, or after the ID photo, next() is called once the
     * last key is stored.
     */
    private void upImage(final String path) {
        UploadManager uploadManager;
        boolean https = true;
        Zone zone = new AutoZone(https, null);
        Configuration config = new Configuration.Builder().zone(zone).build();
        uploadManager = new UploadManager(config);
        Luban.get(this)
                .load(new File(path))                     //传入要压缩的图片
                .putGear(Luban.THIRD_GEAR)      //设定压缩档次，默认三挡
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadManager.put(file, null, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                if (info.isOK()) {
                                    // The empty-key test separates the two uploads when both paths
                                    // are equal. With both set to b.jpg, the first completion
                                    // fills yingyePathKey and uploads again, and the second,
                                    // finding the key filled, takes the ID branch.
                                    if (path.equals(yingyePath) && "".equals(yingyePathKey)) {
                                        yingyePathKey = res.optString("key");
                                        if ("".equals(shouchiShengfenPath)) {
                                            next();
                                        } else {
                                            upImage(shouchiShengfenPath);
                                        }
                                    } else if (path.equals(shouchiShengfenPath)) {
                                        shouchiShengfenPathKey = res.optString("key");
                                        next();

                                    }
                                } else {
                                    // A failed upload ends the chain with whatever keys were
                                    // gathered so far. The next tap clears them before starting
                                    // again.
                                    dialog.dismiss();
                                    ToastUtil.show(ActivityUserInfo.this, "网络异常");
                                }
                            }
                        }, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure also ends the chain and closes the loading dialog.
                        dialog.dismiss();
                        ToastUtil.show(ActivityUserInfo.this, "图片压缩失败");
                    }
                }).launch();    //启动压缩
    }

}
