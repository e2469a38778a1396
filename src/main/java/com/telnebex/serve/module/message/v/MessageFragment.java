/*
 * Fills the shop information screen and routes its tap targets to the editing activities.
 * onCreateView inflates the layout, then initView finds the views and calls setView, which sets
 * the title, rounds the cover image and registers this fragment as the click listener for each tap
 * target. getData runs on every resume, sends the user id through Model and fills the views from
 * the reply's data object. It also stores Rid and Mid in UserData.
 */
package com.telnebex.serve.module.message.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.R;
import com.telnebex.serve.TelneBexApp;
import com.telnebex.serve.base.TelneBexBaseFragment;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.user.v.ActivityActivityRecord;
import com.telnebex.serve.util.AppUtil;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.UserData;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息管理
 */
public class MessageFragment extends TelneBexBaseFragment implements View.OnClickListener {
    /**
     * Bound in initView, so each is null until onCreateView has run.
     */
    SimpleDraweeView image;
    TextView title;
    TextView imageNum;
    TextView shopName;
    TextView phone;
    ImageView isChain;
    TextView address;
    TextView shopInfo;
    ImageView alterPhone;
    TextView editInfo;
    LinearLayout baojianInfo;
    LinearLayout kazuoInfo;
    LinearLayout datingInfo;
    LinearLayout serveInfo;
    LinearLayout myActivity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message, container, false);
        // initView ends by calling setView, so listeners and styling are in place before the view
        // is returned.
        initView(v);
        return v;
    }

    @Override
    protected void initView(View v) {
        image = v.findViewById(R.id.image);
        title = v.findViewById(R.id.title);
        imageNum = v.findViewById(R.id.image_num);
        shopName = v.findViewById(R.id.stop_name);
        phone = v.findViewById(R.id.phone);
        isChain = v.findViewById(R.id.is_chain);
        address = v.findViewById(R.id.address);
        shopInfo = v.findViewById(R.id.stop_info);
        alterPhone = v.findViewById(R.id.alter_phone);
        editInfo = v.findViewById(R.id.edit_info);
        baojianInfo = v.findViewById(R.id.baojian_info);
        kazuoInfo = v.findViewById(R.id.kazuo_info);
        datingInfo = v.findViewById(R.id.dating_info);
        serveInfo = v.findViewById(R.id.serve_info);
        myActivity = v.findViewById(R.id.my_activity);
        // Runs last because it uses fields that are assigned just above.
        setView(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so the screen shows data changed while another activity
        // was open.
        getData();
    }

    @Override
    protected void setView(View v) {
        title.setText("信息管理");
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(6);
        // Needs getActivity to be non-null, which holds while onCreateView is running.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getActivity().getResources());
        GenericDraweeHierarchy hierarchy = builder
                .build();
        // The rounding goes on the hierarchy, which then replaces the image view's default one.
        hierarchy.setRoundingParams(roundingParams);
        image.setHierarchy(hierarchy);
        image.setOnClickListener(this);
        alterPhone.setOnClickListener(this);
        editInfo.setOnClickListener(this);
        baojianInfo.setOnClickListener(this);
        kazuoInfo.setOnClickListener(this);
        datingInfo.setOnClickListener(this);
        serveInfo.setOnClickListener(this);
        myActivity.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // An id that matches no case leaves intent null, so nothing is started.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.image:
                intent = new Intent(getActivity(), ActivityShopPhoto.class);
                break;
            case R.id.alter_phone:
                intent = new Intent(getActivity(), ActivityAlterPhone.class);
                break;
            case R.id.edit_info:
                intent = new Intent(getActivity(), ActivityEditInfo.class);
                break;
            case R.id.baojian_info:
                intent = new Intent(getActivity(), ActivityBaoJianInfo.class);
                break;
            case R.id.kazuo_info:
                intent = new Intent(getActivity(), ActivityKaZuoInfo.class);
                break;
            case R.id.dating_info:
                intent = new Intent(getActivity(), ActivityDatingInfo.class);
                break;
            case R.id.serve_info:
                intent = new Intent(getActivity(), ActivityServeInfo.class);
                break;
            case R.id.my_activity:
                intent = new Intent(getActivity(), ActivityActivityRecord.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }


    /**
     * 获取数据
     */
    public void getData() {
        Map<String, Object> map = new TreeMap<>();
        // The user id read from UserData is the only request parameter.
        map.put("userid", new UserData(getActivity()).getUserId());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject js = new JSONObject(result);
                    JSONObject data = js.optJSONObject("data");
                    // Without a data object, no view changes and nothing is stored.
                    if (data != null) {
                        shopName.setText(data.optString("Name"));
                        phone.setText(data.optString("Telephone"));
                        // Side effect: Rid, and later the shop's "Id" as Mid, are stored in
                        // UserData for use outside this screen, also when the tab was left meanwhile.
                        new UserData(TelneBexApp.context).setRid(data.optString("Rid"));
                        // Only ever shows the chain icon; a false or missing IsChain leaves its
                        // current visibility unchanged.
                        if (data.optBoolean("IsChain")) {
                            isChain.setVisibility(View.VISIBLE);
                        }
                        address.setText(data.optString("DetailedAddress"));
                        shopInfo.setText(data.optString("Introduce"));
                        JSONArray arrayImage = data.optJSONArray("MerchantImg");
                        if (arrayImage != null) {
                            // The first entry with IsCover set wins and the loop stops. With no
                            // cover entry, the image keeps whatever it showed before.
                            for (int i = 0; i < arrayImage.length(); i++) {
                                JSONObject imageData = arrayImage.getJSONObject(i);
                                if (imageData.optBoolean("IsCover")) {
                                    // getJSONObject throws if ResourcesInfo is missing. The catch
                                    // below then skips everything after this point, including the
                                    // count and the stored Mid.
                                    LogUtil.d("TAG",imageData.getJSONObject("ResourcesInfo").optString("HttpsPath"));
                                    AppUtil.setImage(image, imageData.getJSONObject("ResourcesInfo").optString("HttpsPath"));
                                    break;
                                }
                            }
                        }
                        if(arrayImage != null){
                            // Counts all image entries, covers or not: for example, four entries
                            // show 4.
                            imageNum.setText(arrayImage.length() + "");
                        }
                        // Stored last, so any JSON error above leaves Mid unset for this reply.
                        new UserData(TelneBexApp.context).setMid(data.optString("Id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the views keep their earlier values.
            @Override
            public void onFailure() {

            }
        }, "https://api.serveapp.example/api/Merchant/GetShopInfo");
    }
}
