/*
 * Sets up a "spend this much, get these gifts" rule. onResume reloads the spending thresholds into
 * a four-column button grid, and the gift groups into a list where each group holds its own
 * buttons. On submit, the chosen threshold text and the ids of every selected gift are collected
 * from those buttons' select flags. They are posted with the merchant id, and the screen closes
 * when the reply code is 0.
 */
package com.telnebex.serve.module.message.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.entity.LiPing;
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

public class ActivityManJiuSong extends TelneBexBaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title;
    RecyclerView item,item2;
    AdapterButton adapter1;
    AdapterManJiuSongLiPing adapter2;
    /**
     * Threshold buttons. The adapter receives the mode value 1.
     */
    List<SelectButton>list=new ArrayList<>();
    /**
     * Gift groups, each with a title and its own button list.
     */
    List<LiPing>liPingList=new ArrayList<>();
    Button button;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manjiusong);
        initView();
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        item = findViewById(R.id.item_1);
        item2 = findViewById(R.id.item_2);
        button=findViewById(R.id.button);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText("满就送");

        adapter1=new AdapterButton(this,list,1);
        item.setLayoutManager(new GridLayoutManager(this,4));
        item.setAdapter(adapter1);

        adapter2=new AdapterManJiuSongLiPing(this,liPingList);
        item2.setLayoutManager(new LinearLayoutManager(this));
        item2.setAdapter(adapter2);

        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button:
                button();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Builds the submit request from the current selections. Nothing is checked first, so an empty
     * threshold or an empty gift list is sent as is.
     */
    private void button(){
        String achievemoney="";
        List<String>giftids=new ArrayList<>();
        // Each selected threshold overwrites achievemoney, so the last selected one in list order
        // wins. If none is selected, the value stays empty.
        for(SelectButton s:list){
            if(s.isSelect())
                achievemoney=s.getText();
        }
        // Gift ids are collected across all groups, in group order and then button order within
        // each group.
        for(LiPing l:liPingList){
            for(SelectButton s:l.getList()){
                if (s.isSelect()){
                    giftids.add(s.getId());
                }
            }
        }
        Map map=new TreeMap<>();
        map.put("achievemoney",achievemoney);
        // Sent as JSON array text, built by the same helper that builds the edit screen's key and
        // facility arrays.
        map.put("giftids", AppUtil.getArrJson(giftids));
        // maid is always sent empty.
        map.put("maid","");
        map.put("mid",new UserData(this).getMid());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    int code=object.optInt("code");
                    if(code==0){
                        finish();
                    }else{
                        // When the code is not 0, the server's msg is shown and the screen stays
                        // open so the user can change the selection.
                        ToastUtil.show(ActivityManJiuSong.this,object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed also shows a network error toast.
                    ToastUtil.show(ActivityManJiuSong.this,"网络异常");
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.service.example/api/Merchant/SetSatisfyGift");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are emptied and redrawn before reloading, so a resume never adds duplicate
        // buttons or groups.
        list.clear();
        adapter1.notifyDataSetChanged();
        liPingList.clear();
        adapter2.notifyDataSetChanged();
        getMoney();
        getLiPing();
    }

    private void getMoney(){
        Map map=new TreeMap<>();
        // The url parameter is sent empty, and the same parameter is sent to the gift-list
        // request.
        map.put("url","");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    int code=object.optInt("code");
                    if(code==0){
                        JSONArray data=object.getJSONArray("data");
                        if(data!=null){
                            for(int i=0;i<data.length();i++){
                                SelectButton selectButton=new SelectButton();
                                JSONObject value=data.getJSONObject(i);
                                // The threshold's ShowTxt becomes the button text, and that text
                                // is later posted as achievemoney, not the Id.
                                selectButton.setText(value.optString("ShowTxt"));
                                selectButton.setId(value.optString("Id"));
                                list.add(selectButton);
                            }
                            adapter1.notifyDataSetChanged();
                        }
                    }else{
                        ToastUtil.show(ActivityManJiuSong.this,object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.service.example/api/Merchant/GetConsumptionList");
    }

    private void getLiPing(){
        Map map=new TreeMap<>();
        map.put("url","");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    int code=object.optInt("code");
                    if(code==0){
                        JSONArray data=object.getJSONArray("data");
                        // A group is added only if it has a Value array, and its buttons keep the
                        // server order.
                        for(int i=0;i<data.length();i++){
                            JSONObject obj=data.getJSONObject(i);
                            JSONArray array=obj.getJSONArray("Value");
                            LiPing liPing=new LiPing();
                            List<SelectButton>selectButtons=new ArrayList<>();
                            // The group's Key is used as its title.
                            liPing.setTitle(obj.optString("Key"));
                            if(array!=null){
                                for(int x=0;x<array.length();x++){
                                    JSONObject value=array.getJSONObject(x);
                                    SelectButton selectButton=new SelectButton();
                                    selectButton.setId(value.optString("Id"));
                                    selectButton.setText(value.optString("ShowTxt"));
                                    selectButtons.add(selectButton);
                                }
                                liPing.setList(selectButtons);
                                liPingList.add(liPing);
                            }
                        }
                        // Notifies once after all groups are added. A parse error partway through
                        // skips this call.
                        adapter2.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.service.example/api/Merchant/GetFoldbackGiftList");
    }
}
