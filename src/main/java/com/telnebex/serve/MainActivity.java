/*
 * Hosts four bottom tabs (order, message, price, user) that swap fragments in R.id.conent and
 * restyle each tab's icon and text. On every resume it requests the merchant's order list with
 * status 1 and shows the num badge when the total is above zero. OrderFragment can also set the
 * badge through succeed. Both the badge request and tab switching run on the main thread through
 * Model's callback and click handlers.
 */
package com.telnebex.serve;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.v.MessageFragment;
import com.telnebex.serve.module.order.v.OrderFragment;
import com.telnebex.serve.module.price.v.PriceFragment;
import com.telnebex.serve.module.user.v.UserFragment;
import com.telnebex.serve.util.UserData;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OrderFragment.OnResult lets the order fragment report a state that drives the
 * badge.
 */
public class MainActivity extends TelneBexBaseActivity implements View.OnClickListener, OrderFragment.OnResult {
    /**
     * Its background is a color for three tabs and an image for the user tab.
     */
    LinearLayout view;
    LinearLayout order;
    LinearLayout message;
    LinearLayout price;
    LinearLayout user;

    ImageView orderImage;
    ImageView messageImage;
    ImageView priceImage;
    ImageView userImage;

    /**
     * Badge toggled both by getData and by succeed, so whichever runs last decides its visibility.
     */
    TextView num;

    TextView orderText;
    TextView messageText;
    TextView priceText;
    TextView userText;

    /**
     * Each fragment is created once per activity and reused on every switch to its tab.
     */
    OrderFragment orderFragment = new OrderFragment();
    MessageFragment messageFragment = new MessageFragment();
    PriceFragment priceFragment = new PriceFragment();
    UserFragment userFragment = new UserFragment();

    public String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing in onResume updates the badge each time the user returns to this screen, not
        // only at first launch.
        getData();
    }

    @Override
    protected void initView() {
        // The order fragment is committed first, before any views are looked up; no tab styling is
        // applied at this point.
        getSupportFragmentManager().beginTransaction().replace(R.id.conent, orderFragment).commit();
        view = findViewById(R.id.view);
        order = findViewById(R.id.order);
        message = findViewById(R.id.message);
        price = findViewById(R.id.price);
        user = findViewById(R.id.user);
        orderImage = findViewById(R.id.order_image);
        messageImage = findViewById(R.id.message_image);
        priceImage = findViewById(R.id.price_image);
        userImage = findViewById(R.id.user_image);
        orderText = findViewById(R.id.order_text);
        messageText = findViewById(R.id.message_text);
        priceText = findViewById(R.id.price_text);
        userText = findViewById(R.id.user_text);
        num = findViewById(R.id.msg_num);
        setView();
    }

    @Override
    protected void setView() {
        order.setOnClickListener(this);
        message.setOnClickListener(this);
        price.setOnClickListener(this);
        user.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case sets the background first, then calls the tab method that restyles all four
        // tabs and swaps the fragment.
        switch (v.getId()) {
            case R.id.order:
                view.setBackgroundResource(R.color.title_bak);
                order();
                break;
            case R.id.message:
                view.setBackgroundResource(R.color.title_bak);
                message();
                break;
            case R.id.price:
                view.setBackgroundResource(R.color.title_bak);
                price();
                break;
            case R.id.user:
                // Only the user tab switches to an image background instead of the title color.
                view.setBackgroundResource(R.mipmap.user_bak);
                user();
                break;
        }
    }

    /**
     * Each of the four tab methods sets all eight icons and labels, so the result never depends on
     * which tab was shown before. Only the chosen tab gets its _select icon and text_main color.
     */
    private void user() {
        orderImage.setBackgroundResource(R.mipmap.order);
        messageImage.setBackgroundResource(R.mipmap.message);
        priceImage.setBackgroundResource(R.mipmap.price);
        userImage.setBackgroundResource(R.mipmap.user_select);
        orderText.setTextColor(getResources().getColor(R.color.text_3));
        messageText.setTextColor(getResources().getColor(R.color.text_3));
        priceText.setTextColor(getResources().getColor(R.color.text_3));
        userText.setTextColor(getResources().getColor(R.color.text_main));
        getSupportFragmentManager().beginTransaction().replace(R.id.conent, userFragment).commit();
    }

    private void price() {
        orderImage.setBackgroundResource(R.mipmap.order);
        messageImage.setBackgroundResource(R.mipmap.message);
        priceImage.setBackgroundResource(R.mipmap.price_select);
        userImage.setBackgroundResource(R.mipmap.user);
        orderText.setTextColor(getResources().getColor(R.color.text_3));
        messageText.setTextColor(getResources().getColor(R.color.text_3));
        priceText.setTextColor(getResources().getColor(R.color.text_main));
        userText.setTextColor(getResources().getColor(R.color.text_3));
        getSupportFragmentManager().beginTransaction().replace(R.id.conent, priceFragment).commit();
    }

    private void message() {
        orderImage.setBackgroundResource(R.mipmap.order);
        messageImage.setBackgroundResource(R.mipmap.message_select);
        priceImage.setBackgroundResource(R.mipmap.price);
        userImage.setBackgroundResource(R.mipmap.user);
        orderText.setTextColor(getResources().getColor(R.color.text_3));
        messageText.setTextColor(getResources().getColor(R.color.text_main));
        priceText.setTextColor(getResources().getColor(R.color.text_3));
        userText.setTextColor(getResources().getColor(R.color.text_3));
        getSupportFragmentManager().beginTransaction().replace(R.id.conent, messageFragment).commit();
    }

    private void order() {
        orderImage.setBackgroundResource(R.mipmap.order_select);
        messageImage.setBackgroundResource(R.mipmap.message);
        priceImage.setBackgroundResource(R.mipmap.price);
        userImage.setBackgroundResource(R.mipmap.user);
        orderText.setTextColor(getResources().getColor(R.color.text_main));
        messageText.setTextColor(getResources().getColor(R.color.text_3));
        priceText.setTextColor(getResources().getColor(R.color.text_3));
        userText.setTextColor(getResources().getColor(R.color.text_3));
        getSupportFragmentManager().beginTransaction().replace(R.id.conent, orderFragment).commit();
    }

    /**
     * TreeMap keeps the keys in sorted order (index, keyval, mid, size, status), so the map Model
     * serializes and signs always iterates the same way.
     */
    public void getData() {
        Map<String, String> param = new TreeMap<>();
        param.put("mid", new UserData(MainActivity.this).getMid());
        param.put("index", "");
        // Only data.total is read from the reply, so this page size of 10 does not limit the count
        // behind the badge.
        param.put("size", "10");
        param.put("status", "1");
        param.put("keyval", "");
        new Model().send(param, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A reply without "data" throws here, and the catch leaves the badge as it
                    // was.
                    JSONObject data = object.getJSONObject("data");
                    // optInt gives 0 when total is missing, so the badge hides. For example, total
                    // 3 shows it and total 0 hides it.
                    if (data.optInt("total") > 0) {
                        num.setVisibility(View.VISIBLE);
                    } else {
                        num.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the badge keeps its last state; Model has already shown a toast.
            @Override
            public void onFailure() {

            }
        }, "https://api.shop-service.example/api/Merchant/GetShopOrderList");
    }

    @Override
    public void succeed(int state) {
        if (state == 0) {
            num.setVisibility(View.GONE);
        } else {
            num.setVisibility(View.VISIBLE);
        }
    }
}
