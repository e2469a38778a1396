/*
 * Shows a set of images passed in as JSON strings in a three-column grid and lets the user pick
 * one as the shop cover. getData turns the "list" extra into Image entries before the adapter is
 * built over them. The toolbar text toggles a selection mode in the adapter and shows or hides the
 * confirm button. Confirm sends the first selected image's id, and the screen closes on a code 0
 * reply.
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
import com.telnebex.serve.module.message.entity.Image;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTypeImage extends TelneBexBaseActivity implements View.OnClickListener{

    TextView setDianpuImage;
    ImageView back;
    TextView title;
    RecyclerView recy;
    AdapterTypeImage adapter;

    /**
     * Replaced by the "title" extra whenever an intent is present.
     */
    String titleText = "标题";
    /**
     * True while selection mode is on; the right toolbar text flips it.
     */
    boolean isSet;

    /**
     * Raw JSON strings, one per image, replaced by the "list" extra when present.
     */
    ArrayList<String> mList = new ArrayList<>();

    Button confirm;

    /**
     * Parsed images shared with the adapter, which reads each entry's selection state.
     */
    ArrayList<Image> imageList = new ArrayList<>();
    String token = "";
    String imageKey = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_image);
        initView();
    }

    @Override
    protected void initView() {
        if (getIntent() !=null){
            titleText = getIntent().getStringExtra("title");
            if (getIntent().hasExtra("list"))
                mList = getIntent().getStringArrayListExtra("list");
        }
        // Must run after mList is taken from the intent and before setView builds the adapter over
        // imageList.
        getData();
        token = new UserData(this).getToken();
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        setDianpuImage = findViewById(R.id.right);
        confirm = findViewById(R.id.confirm);
        recy = findViewById(R.id.recy);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText(titleText);
        recy.setLayoutManager(new GridLayoutManager(this,3));
        adapter = new AdapterTypeImage(this,imageList);
        recy.setAdapter(adapter);
        setDianpuImage.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.right:
                // Turning selection mode off hides the confirm button; turning it on shows it and
                // changes the label to cancel.
                if (isSet){
                    adapter.setIsVisibility(false);
                    isSet = false;
                    setDianpuImage.setText("设置店铺封面");
                    confirm.setVisibility(View.GONE);
                }else {
                    adapter.setIsVisibility(true);
                    isSet = true;
                    setDianpuImage.setText("取消设置");
                    confirm.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.confirm:
                setImage();
                break;
        }
    }

    /**
     * 解析传入的图片列表
     */
    private void getData() {
        for (int i = 0; i < mList.size(); i++) {
            try {
                // Each string is parsed on its own, so a malformed one is skipped and the rest
                // still load.
                JSONObject jsonObject = new JSONObject(mList.get(i));
                Image image = new Image();
                image.setId(jsonObject.optString("Id"));
                // The HttpsPath field is stored as the image path.
                image.setPath(jsonObject.optString("HttpsPath"));
                imageList.add(image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置封面接口
     */
    private void setImage() {
        Map<String,Object> map = new TreeMap<>();
        map.put("mid",new UserData(this).getMid());
        // The first image whose isSelect is true wins, e.g. with images 2 and 4 selected, image
        // 2's id is sent.
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).isSelect()){
                map.put("imgid",imageList.get(i).getId());
                break;
            }
        }
        // With nothing selected no request is made and the screen stays open.
        if (!map.containsKey("imgid")) return;
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                LogUtil.d("TAG",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Closes only when the cover change returns code 0.
                    if (code == 0)
                        finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        },"http://api.merchant-service.example/api/Merchant/SetShopsCoverImg");
    }
}
