/*
 * Merchant bidding board: on each resume it clears its list and fires three independent requests
 * that fill the screen. getData fills the top-three name and amount fields from the first three
 * ranking entries and appends later entries to mList, skipping the current merchant's own row.
 * getShopTop inserts that own entry at index 0 of the same list, and getMoney fills the two gold
 * balances. Because the adapter holds mList itself, each change is followed by
 * notifyDataSetChanged. The price button opens ActivityPrice to place a bid, and the logo scrolls
 * the list back to the top.
 */
package com.telnebex.serve.module.price.v;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.TelneBexApp;
import com.telnebex.serve.base.TelneBexBaseFragment;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.price.entity.Price;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceFragment extends TelneBexBaseFragment implements View.OnClickListener {
    TextView title;
    TextView num1Name;
    TextView num2Name;
    TextView num3Name;
    TextView num1Money;
    TextView num2Money;
    TextView num3Money;
    RecyclerView recy;
    Button price;
    ImageView logo;
    TextView balance;
    TextView zengsongMoney;
    Dialog dialog;
    /**
     * Shares mList by reference, so rows added to that list appear only after
     * notifyDataSetChanged.
     */
    AdapterPrice adapter;
    List<Price> mList1_3 = new ArrayList<>();
    List<Price> mList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_price, container, false);
        initView(v);
        return v;
    }

    @Override
    protected void initView(View v) {
        title = v.findViewById(R.id.title);
        num1Name = v.findViewById(R.id.num_1_name);
        num2Name = v.findViewById(R.id.num_2_name);
        num3Name = v.findViewById(R.id.num_3_name);
        num1Money = v.findViewById(R.id.num_1_money);
        num2Money = v.findViewById(R.id.num_2_money);
        num3Money = v.findViewById(R.id.num_3_money);
        recy = v.findViewById(R.id.recy);
        price = v.findViewById(R.id.price);
        logo = v.findViewById(R.id.logo);
        balance = v.findViewById(R.id.balance);
        zengsongMoney = v.findViewById(R.id.zengsong_money);

        setView(v);

    }

    @Override
    protected void setView(View v) {
        title.setText("商户竞价");
        // mList is handed to the adapter once here. Later code must change this same list rather
        // than assign a new one, or the adapter keeps showing the old list.
        adapter = new AdapterPrice(getActivity(), mList);
        recy.setLayoutManager(new LinearLayoutManager(getActivity()));
        recy.setAdapter(adapter);

        price.setOnClickListener(this);
        logo.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared before the requests go out, so returning to this fragment does not
        // append a second copy of every row.
        mList.clear();
        mList1_3.clear();
        adapter.notifyDataSetChanged();
        // getShopTop inserts at index 0 while getData appends. The merchant's own entry therefore
        // ends up first, whichever reply arrives first, and that is the row AdapterPrice
        // highlights.
        getShopTop();
        getData();
        getMoney();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.price:
                // Opens the bid screen. When the user returns from it, this fragment's onResume
                // reloads the board and the balances.
                Intent intent = new Intent(getActivity(), ActivityPrice.class);
                startActivity(intent);
                break;
            case R.id.logo:
                recy.smoothScrollToPosition(0);
                break;
        }
    }

    private void getData() {
        Map<String, String> params = new TreeMap<>();
        params.put("region", new UserData(getActivity()).getRid());
        new Model().send(params, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing or non-array data key throws here and ends in the catch, leaving
                    // the board as it was.
                    JSONArray data = object.getJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Price price = new Price();
                            price.setPrice(obj.optString("Gold"));
                            price.setRanking(obj.optInt("Ranking"));
                            // getJSONObject throws when MerchantShopInfo is missing, which stops
                            // the loop at that entry. Rows already added stay in mList, but the
                            // notifyDataSetChanged below is skipped.
                            price.setShopName(obj.getJSONObject("MerchantShopInfo").optString("Name"));
                            // Indexes 0 to 2 go only to the fixed top-three fields and are never
                            // added to mList. From index 3 on, an entry is appended unless its MId
                            // matches the logged-in merchant, whose row getShopTop supplies
                            // instead. With five entries where index 4 is the merchant's own, the
                            // list gains only index 3.
                            if (i == 0) {
                                num1Name.setText(price.getShopName());
                                num1Money.setText(price.getPrice());
                            } else if (i == 1) {
                                num2Name.setText(price.getShopName());
                                num2Money.setText(price.getPrice());
                            } else if (i == 2) {
                                num3Name.setText(price.getShopName());
                                num3Money.setText(price.getPrice());
                            } else if (!obj.getString("MId").equals(new UserData(TelneBexApp.context).getMid())) {
                                mList.add(price);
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
        }, "http://api.merchant.example/api/Merchant/GetHotArticle");
    }

    private void getShopTop() {
        Map<String, String> params = new TreeMap<>();
        params.put("mid", new UserData(getActivity()).getMid());
        new Model().send(params, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Reads data as one object, the current merchant's own ranking entry; no code
                    // check is made before using it.
                    JSONObject data = object.getJSONObject("data");
                    Price price = new Price();
                    price.setPrice(data.optString("Gold"));
                    price.setRanking(data.optInt("Ranking"));
                    price.setShopName(data.getJSONObject("MerchantShopInfo").optString("Name"));
                    mList.add(0, price);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.merchant.example/api/Merchant/GetCurrentShopTop");
    }

    /**
     * The same gold-info request as in ActivityPrice. RechargeGold fills balance and
     * WillExpireGold fills zengsongMoney, with optInt turning a missing key into 0. A non-zero
     * code leaves the previous text unchanged.
     */
    private void getMoney() {
        Map<String, String> params = new TreeMap<>();
        params.put("mid", new UserData(getActivity()).getMid());
        new Model().send(params, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        PriceFragment.this.balance.setText(data.optInt("RechargeGold") + "");
                        PriceFragment.this.zengsongMoney.setText(data.optInt("WillExpireGold") + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.merchant.example/api/Merchant/GetMerchantGoldInfo");
    }
}
