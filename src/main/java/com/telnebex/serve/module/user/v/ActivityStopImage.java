/*
 * Collects two shop photos, a hall photo and an exterior photo, each picked through GalleryFinal
 * and previewed after Luban compresses it. Tapping next compresses both originals again and
 * uploads them to Qiniu one after another, hall first, with the token read from UserData. Each
 * upload stores its returned key in a field. After the second upload, next() posts both keys with
 * the stored mid. The loading dialog shown on tap closes on any compression or upload failure, or
 * when that request returns, and result code 0 opens ActivityStateExamine.
 */
package com.telnebex.serve.module.user.v;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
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

public class ActivityStopImage extends TelneBexBaseActivity implements View.OnClickListener {
    TextView title;
    ImageView back,addDaTangImage,addWaiGuanImage;
    Button nextButton;
    //商户大堂图片
    String imagePath="";
    /**
     * Original file path of the exterior photo. An empty string means no photo has been picked
     * yet, which the next button checks before any upload starts.
     */
    String imagePath2="";
    /**
     * Upload token, read once in initView and passed to every Qiniu put from this screen.
     */
    String token="";
    /**
     * Storage keys returned by the hall and exterior uploads. upImage fills them and next() sends
     * them as hallkey and appearancekey.
     */
    String imagePathKey="";
    String imagePath2Key="";
    String tag="";
    /**
     * Loading dialog that stays up across the whole chain of uploads and the final request.
     */
    LoadDialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_image);
        initView();

    }

    @Override
    protected void initView() {
        // The tag extra is optional; without it tag keeps its empty default.
        if(getIntent()!=null){
            if(getIntent().hasExtra("tag")){
                tag=getIntent().getStringExtra("tag");
            }
        }
        // The token is read only here, so every upload uses the value stored when the activity was
        // created.
        token=new UserData(this).getToken();
        title=findViewById(R.id.title);
        back=findViewById(R.id.back);
        addDaTangImage=findViewById(R.id.add_datang_image);
        addWaiGuanImage=findViewById(R.id.add_waiguan_image);
        nextButton=findViewById(R.id.next_button);
        dialog=new LoadDialog(this);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        title.setText("商户照片");
        back.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addDaTangImage.setOnClickListener(this);
        addWaiGuanImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.next_button:
                // Both photos must be picked. The first missing one is reported and nothing is
                // uploaded.
                if ("".equals(imagePath)){
                    ToastUtil.show(this,"请选择商户大堂照片");
                    break;
                }
                if ("".equals(imagePath2)){
                    ToastUtil.show(this,"请选择商户外观照片");
                    break;
                }
                dialog.show();
                // A retry uploads both photos again, so a hall key left from a failed run is cleared.
                imagePathKey="";
                // Only the hall photo is uploaded here; upImage moves on to the exterior photo
                // after it succeeds. The dialog stays up until the request in next() ends or a
                // compression or upload fails.
                upImage(imagePath);
                break;
            case R.id.add_datang_image:
                //商户大堂照片选择
                FunctionConfig config = new FunctionConfig.Builder() .setMutiSelectMaxSize(1).build();
                GalleryFinal.openGalleryMuti(123,config, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                        for(int i=0;i<resultList.size();i++){
                            //获得一个选择的照片
                            imagePath=resultList.get(i).getPhotoPath();
                            Luban.get(ActivityStopImage.this)
                                    .load(new File(imagePath))                     //传入要压缩的图片
                                    .putGear(Luban.THIRD_GEAR)      //设定压缩档次，默认三挡
                                    .setCompressListener(new OnCompressListener() { //设置回调
                                        @Override
                                        public void onStart() {
                                        }
                                        @Override
                                        public void onSuccess(File file) {
                                            // try-with-resources closes the stream after decoding.
                                            // A read error only prints the stack trace and leaves
                                            // the previous preview in place.
                                            try (FileInputStream in = new FileInputStream(file)) {
                                                addDaTangImage.setImageBitmap(BitmapFactory.decodeStream(in));
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        @Override
                                        public void onError(Throwable e) {
                                        }
                                    }).launch();    //启动压缩
                        }
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });
                break;
            case R.id.add_waiguan_image:
                //商户外观照片选择
                FunctionConfig config1 = new FunctionConfig.Builder() .setMutiSelectMaxSize(1).build();
                GalleryFinal.openGalleryMuti(123,config1, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                        for(int i=0;i<resultList.size();i++){
                            //获得一个选择的照片
                            imagePath2=resultList.get(i).getPhotoPath();

                            Luban.get(ActivityStopImage.this)
                                    .load(new File(imagePath2))                     //传入要压缩的图片
                                    .putGear(Luban.THIRD_GEAR)      //设定压缩档次，默认三挡
                                    .setCompressListener(new OnCompressListener() { //设置回调
                                        @Override
                                        public void onStart() {
                                        }
                                        @Override
                                        public void onSuccess(File file) {
                                            try (FileInputStream in = new FileInputStream(file)) {
                                                addWaiGuanImage.setImageBitmap(BitmapFactory.decodeStream(in));
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        @Override
                                        public void onError(Throwable e) {
                                        }
                                    }).launch();    //启动压缩


                        }
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });

                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Compresses the file at path with Luban, uploads the result with the stored token, and on
     * success records the key and continues the chain: hall photo, then exterior photo, then
     * next().
     */
    private void upImage(final String path){
        UploadManager uploadManager;
        boolean https = true;
        // The zone is detected automatically over HTTPS, and a new UploadManager is built on every
        // call.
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
                        // No key is passed to put, so the stored key is read back from the
                        // response JSON in complete().
                        uploadManager.put(file, null, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                if(info.isOK()){
                                    // The empty-key test tells the two uploads apart even when
                                    // both paths are equal. If the same file a.jpg is picked
                                    // twice, the first completion finds imagePathKey empty and
                                    // stores it, and the second finds it filled and takes the
                                    // exterior branch.
                                    if(path.equals(imagePath)&&"".equals(imagePathKey)){
                                        // optString yields an empty string when the response has
                                        // no key field.
                                        imagePathKey=res.optString("key");
                                        upImage(imagePath2);
                                    }else {
                                        imagePath2Key=res.optString("key");
                                        next();

                                    }
                                }else{
                                    // A failed upload ends the chain. The user can tap next again,
                                    // which clears the hall key and restarts from the hall photo.
                                    dialog.dismiss();
                                    ToastUtil.show(ActivityStopImage.this,"网络异常");
                                }
                            }
                        },null);                }
                    @Override
                    public void onError(Throwable e) {
                        // A compression failure stops the chain before this photo is uploaded.
                        dialog.dismiss();
                        ToastUtil.show(ActivityStopImage.this,"图片压缩失败");
                    }
                }).launch();    //启动压缩
    }


    /**
     * Posts the mid from UserData together with both storage keys. The TreeMap sends the
     * parameters in key order: appearancekey, hallkey, mid.
     */
    private void next(){
        Map<String,String> map=new TreeMap<>();
        map.put("mid",new UserData(this).getMid());
        map.put("appearancekey",imagePath2Key);
        map.put("hallkey",imagePathKey);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                // The dialog closes on every response, before the body is parsed.
                dialog.dismiss();
                LogUtil.d("TAG",result+"---");
                try {
                    JSONObject object=new JSONObject(result);
                    // Only code 0 opens the review screen and finishes this one. Any other code,
                    // or a body that is not JSON, leaves the user here without a message.
                    if(object.optInt("code")==0){
                        Intent intent=new Intent(ActivityStopImage.this,ActivityStateExamine.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
                // On request failure only the dialog closes. Tapping next again redoes both
                // uploads.
                dialog.dismiss();
            }
        },"https://api.merchant.example/api/Merchant/SetShopImg");
    }


}
