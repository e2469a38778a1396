/*
 * Shows a shop's orders in three tabs (status "1", "2" and "3"), paged ten at a time into a
 * RecyclerView with pull-to-refresh and pull-up loading. A tab click, a refresh or onResume clears
 * the shared mList and calls getData. getData derives the page number from mList's size, sends the
 * request through Model and appends the parsed Order rows to mList, which AdapterOrder also holds.
 * Tab clicks also slide an underline between three line views, and the 5-argument startAnim chains
 * into the 4-argument one. The host activity must implement OnResult, which onAttach casts, to
 * receive a 1 or 0 badge flag after each reply for the tab still shown.
 */
package com.telnebex.serve.module.order.v;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaosu.pulllayout.PullLayout;
import com.xiaosu.pulllayout.base.BasePullLayout;
import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseFragment;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.order.entity.Order;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the three tab views and the header search icon, and takes AdapterOrder's empty-list
 * callback through succeed().
 */
public class OrderFragment extends TelneBexBaseFragment implements View.OnClickListener, AdapterOrder.OnResult {

    LinearLayout orderNull,newOrder,stayOrder, finishOrder;
    TextView newOrderText, stayOrderText, finishOrderText,title,msgNum;

    ImageView newOrderImage, stayOrderImage, finishOrderImage,right;
    View line, line_2, line_3;

    PullLayout pull;

    RecyclerView recyclerView;
    AdapterOrder adapter;
    /**
     * The list is handed to AdapterOrder in setView and then only changed in place, followed by
     * notifyDataSetChanged, so the adapter and getData work on one list.
     */
    List<Order> mList = new ArrayList<>();
    /**
     * Sent as "status" in getData; each tab click sets it to "1", "2" or "3".
     */
    String state = "1";
    /**
     * Orientation codes read by the 4- and 5-argument startAnim overloads.
     */
    int LEFT_TO_RIGHT = 0, RIGHT_TO_LEFT = 1;
    Resources resources;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        // A new view's header shows the first tab, so the list starts on that tab too.
        state = "1";
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        // Each resume reloads from page 1, because getData computes the page from mList.size().
        // adapter exists here because onCreateView, which builds it through initView, runs before
        // onResume.
        super.onResume();
        mList.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    protected void initView(View v) {
        resources = getResources();
        title = v.findViewById(R.id.title);
        right = v.findViewById(R.id.right);

        recyclerView = v.findViewById(R.id.recy);
        orderNull = v.findViewById(R.id.order_null);

        newOrder = v.findViewById(R.id.new_order);
        stayOrder = v.findViewById(R.id.stay_order);
        finishOrder = v.findViewById(R.id.finish_order);

        newOrderText = v.findViewById(R.id.new_order_text);
        stayOrderText = v.findViewById(R.id.stay_order_text);
        finishOrderText = v.findViewById(R.id.finish_order_text);

        newOrderImage = v.findViewById(R.id.new_order_image);
        stayOrderImage = v.findViewById(R.id.stay_order_image);
        finishOrderImage = v.findViewById(R.id.finish_order_image);

        line = v.findViewById(R.id.line_1);
        line_2 = v.findViewById(R.id.line_2);
        line_3 = v.findViewById(R.id.line_3);

        pull = v.findViewById(R.id.pull);

        msgNum = v.findViewById(R.id.msg_num);
        // setView runs from here, after every findViewById, because it uses the views just found.
        setView(v);
    }

    @Override
    protected void setView(View v) {
        title.setText("预订信息");
        right.setBackgroundResource(R.mipmap.shousuo);
        // Passing this registers succeed() below as the adapter's empty-list callback.
        adapter = new AdapterOrder(getActivity(), mList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        newOrder.setOnClickListener(this);
        stayOrder.setOnClickListener(this);
        finishOrder.setOnClickListener(this);
        right.setOnClickListener(this);

        // Pull-up fires onLoad, which fetches the next page.
        pull.setPullUpEnable(true);
        pull.setOnPullListener(new BasePullLayout.OnPullCallBackListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes getData ask for page 1 again.
                mList.clear();
                adapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onLoad() {
                // No clear here, so getData asks for the page after the rows already held; for
                // example, 20 rows gives index 3.
                getData();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right:
                Intent intent = new Intent(getActivity(), ActivityOrderQuery.class);
                startActivity(intent);
                break;
            case R.id.new_order:
                newOrderImage.setBackgroundResource(R.mipmap.new_order_true);
                stayOrderImage.setBackgroundResource(R.mipmap.stay_order);
                finishOrderImage.setBackgroundResource(R.mipmap.finish_order);
                newOrderText.setTextColor(resources.getColor(R.color.text_main));
                stayOrderText.setTextColor(resources.getColor(R.color.text_2));
                finishOrderText.setTextColor(resources.getColor(R.color.text_2));
                state = "1";
                mList.clear();
                adapter.notifyDataSetChanged();
                getData();
                // From the third tab, the underline first moves to line_2 and then on to line, 150
                // ms per leg. From the second tab it moves directly in 300 ms. If line is already
                // showing, nothing animates.
                if (line_3.getVisibility() == View.VISIBLE) {
                    startAnim(line, line_3, line_2, RIGHT_TO_LEFT, 150);
                } else if (line_2.getVisibility() == View.VISIBLE) {
                    startAnim(line, line_2, RIGHT_TO_LEFT, 300);
                }
                break;
            case R.id.stay_order:
                newOrderImage.setBackgroundResource(R.mipmap.new_order);
                stayOrderImage.setBackgroundResource(R.mipmap.stay_order_true);
                finishOrderImage.setBackgroundResource(R.mipmap.finish_order);
                newOrderText.setTextColor(resources.getColor(R.color.text_2));
                stayOrderText.setTextColor(resources.getColor(R.color.text_main));
                finishOrderText.setTextColor(resources.getColor(R.color.text_2));
                state = "2";
                mList.clear();
                adapter.notifyDataSetChanged();
                getData();
                // line to line_2 moves right, and line_3 to line_2 moves left. With neither
                // showing, line_2 is already current and nothing animates.
                if (line.getVisibility() == View.VISIBLE) {
                    startAnim(line_2, line, LEFT_TO_RIGHT, 150);
                } else if (line_3.getVisibility() == View.VISIBLE) {
                    startAnim(line_2, line_3, RIGHT_TO_LEFT, 300);
                }
                break;
            case R.id.finish_order:
                newOrderImage.setBackgroundResource(R.mipmap.new_order);
                stayOrderImage.setBackgroundResource(R.mipmap.stay_order);
                finishOrderImage.setBackgroundResource(R.mipmap.finish_order_true);
                newOrderText.setTextColor(resources.getColor(R.color.text_2));
                stayOrderText.setTextColor(resources.getColor(R.color.text_2));
                finishOrderText.setTextColor(resources.getColor(R.color.text_main));
                state = "3";
                mList.clear();
                adapter.notifyDataSetChanged();
                getData();
                // line_2 to line_3 is one 300 ms move, while line to line_3 goes through line_2 at
                // 150 ms per leg.
                if (line_2.getVisibility() == View.VISIBLE) {
                    startAnim(line_3, line_2, LEFT_TO_RIGHT, 300);
                } else if (line.getVisibility() == View.VISIBLE) {
                    startAnim(line_3, line, line_2, LEFT_TO_RIGHT, 150);
                }
                break;
            default:
                break;
        }
    }

    private void finishOrder() {
        if (line_2.getVisibility() != View.VISIBLE)
            startAnim(line_2, line, 1);
    }

    private void newOrder() {
        if (line.getVisibility() != View.VISIBLE)
            startAnim(line, line_2, 2);
    }

    /**
     * line 从右往左移动，line_2从有左往右移动  line 出现，line_2消失
     */
    private void startAnim(final View visible, final View gone, int type) {
        visible.setVisibility(View.VISIBLE);
        ScaleAnimation visibleAnim = null, goneAnim = null;
        if (type == 1) {
            visibleAnim = new ScaleAnimation(0, 1.0f, 1.0f, 1.0f, 0, 0.5f);
            goneAnim = new ScaleAnimation(1.0f, 0, 1.0f, 1.0f, gone.getWidth(), 0.5f);
        } else {
            visibleAnim = new ScaleAnimation(0, 1.0f, 1.0f, 1.0f, visible.getWidth(), 0.5f);
            goneAnim = new ScaleAnimation(1.0f, 0, 1.0f, 1.0f, 0, 0.5f);
        }
        visibleAnim.setFillAfter(true);
        goneAnim.setFillAfter(true);
        visibleAnim.setDuration(300);
        goneAnim.setDuration(300);
        visible.startAnimation(visibleAnim);
        gone.startAnimation(goneAnim);
        goneAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gone.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * @param visible
     * @param gone    由 gone 向 visible 移动
     */
    public void startAnim(View visible, final View gone, int orientation, long time) {
        // The incoming view must be VISIBLE or its grow animation would not be drawn.
        visible.setVisibility(View.VISIBLE);
        ScaleAnimation visibleAnim = null, goneAnim = null;
        // With no pivot given, ScaleAnimation scales from the view's left edge. With LEFT_TO_RIGHT
        // the new underline grows out of its left edge and the old one shrinks toward x =
        // line.getWidth(), its right edge when the widths match, so the bar seems to travel right.
        // RIGHT_TO_LEFT mirrors both pivots.
        if (orientation == LEFT_TO_RIGHT) {
            visibleAnim = new ScaleAnimation(0, 1.0f, 1.0f, 1.0f);
            // The pivot is in pixels and always taken from line's width, whichever view is
            // shrinking.
            goneAnim = new ScaleAnimation(1.0f, 0, 1.0f, 1.0f, line.getWidth(), 1.0f);
        } else {
            visibleAnim = new ScaleAnimation(0, 1.0f, 1.0f, 1.0f, line.getWidth(), 1.0f);
            goneAnim = new ScaleAnimation(1.0f, 0, 1.0f, 1.0f);
        }
        visibleAnim.setDuration(time);
        goneAnim.setDuration(time);
        visible.startAnimation(visibleAnim);
        gone.startAnimation(goneAnim);
        // No fill-after is set, so a finished shrink snaps back to full size; hiding the view at
        // the end is what leaves it gone.
        goneAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gone.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * 先 由 gone 到 gone2  再 由 gone2 到 visible
     */
    public void startAnim(View visible, final View gone, final View gone2, int orientation, final long time) {
        // First leg: gone shrinks while the middle view gone2 is shown and grows. visible is not
        // touched until the second leg.
        gone2.setVisibility(View.VISIBLE);
        ScaleAnimation visibleAnim = null, goneAnim = null;
        if (orientation == LEFT_TO_RIGHT) {
            visibleAnim = new ScaleAnimation(0, 1.0f, 1.0f, 1.0f);
            goneAnim = new ScaleAnimation(1.0f, 0, 1.0f, 1.0f, gone.getWidth(), 1.0f);
        } else {
            // RIGHT_TO_LEFT pivots the growing middle view at its own right edge, and
            // LEFT_TO_RIGHT pivots the shrinking view at its own right edge.
            visibleAnim = new ScaleAnimation(0, 1.0f, 1.0f, 1.0f, gone2.getWidth(), 1.0f);
            goneAnim = new ScaleAnimation(1.0f, 0, 1.0f, 1.0f);
        }
        visibleAnim.setDuration(time);
        goneAnim.setDuration(time);
        gone2.startAnimation(visibleAnim);
        gone.startAnimation(goneAnim);
        goneAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gone.setVisibility(View.INVISIBLE);
                // Second leg, with the same orientation and duration, so the whole move takes 2 ×
                // time; for example, 150 ms per leg gives 300 ms.
                startAnim(visible, gone2, orientation, time);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    public void getData() {
        // TreeMap keeps the request keys in sorted order.
        Map map = new TreeMap<>();
        map.put("mid", new UserData(getActivity()).getMid());
        // Page number is 1-based and derived from rows already loaded: 0 rows gives page 1, 10
        // rows gives page 2, 20 rows gives page 3. Handled rows leave mList, so a page may repeat
        // rows already listed; those are not added again. Every fresh load must clear mList
        // first, as onResume, onRefresh and each tab click do.
        map.put("index", mList.size() / 10 + 1);
        // Must stay equal to the divisor of 10 used for "index" above, or pages will overlap or
        // skip rows.
        map.put("size", "10");
        map.put("status", state);
        map.put("keyval", "");
        // Captures the tab the request was made for, to be compared with state when the reply
        // arrives.
        final String asked = state;

        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                // A reply for a tab left meanwhile belongs to another list and is dropped.
                if (!asked.equals(state)) return;
                // Ends the refresh or load indicator before parsing, so it also stops when parsing
                // throws.
                pull.finishPull();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("list");
                    // The badge flag is 1 only for the first tab with a positive total. Any reply
                    // for tab 2 or 3 reports 0 and hides msgNum.
                    if (state.equals("1") && data.optInt("total") > 0) {
                        msgNum.setVisibility(View.VISIBLE);
                        if (onResult != null) onResult.succeed(1);
                    } else {
                        msgNum.setVisibility(View.GONE);
                        if (onResult != null) onResult.succeed(0);
                    }

                    // A reply is treated as past the end when the server total is no more than the
                    // adapter's item count and that count is positive. For example, with total 10
                    // and 10 rows held, a pull-up shows the toast and parses nothing. A first
                    // page, with 0 rows held, is always parsed.
                    if (data.optInt("total") <= adapter.getItemCount() && adapter.getItemCount() > 0) {
                        ToastUtil.show(getActivity(), "没有更多数据");
                        pull.finishPull();
                    } else if (jsonArray != null) {

                        // The label lets the inner duplicate scan skip a whole row through
                        // continue page.
                        page:
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Order order = new Order();
                            JSONObject json = jsonArray.getJSONObject(i);
                            // A linear scan over every listed order for each incoming row.
                            for (Order listed : mList)
                                if (listed.getId().equals(json.optString("Id"))) continue page;
                            // optString yields "" for a missing key and optBoolean yields false,
                            // so absent fields still build an Order.
                            order.setOrderId(json.optString("OrderId"));
                            order.setId(json.optString("Id"));  //id
                            order.setOrderTime(json.optString("CreateTime"));  //下单时间
                            order.setYuDingTime(json.optString("OrderTime"));  //预约时间
                            order.setPhone(json.optString("Phone"));  //手机号
                            order.setName(json.optString("DueName"));  //客户名字

                            order.setState(json.optString("Statet"));

                            order.setImage(json.optString("Cover"));  //图片

                            order.setOrderEndTime(json.optString("ExpireTime"));  //订单失效时间

                            order.setChuang(json.optBoolean("IsWindow"));
                            order.setWei(json.optBoolean("IsToilet"));
                            order.setFinish(json.optBoolean("IsFinish"));  // 是否完成
                            mList.add(order);

                        }
                        // The empty-state view shows only while there are no rows.
                        orderNull.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
                        adapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    // getJSONObject and getJSONArray throw when "data" or "list" is missing or the
                    // reply is not JSON. The error is only logged, and mList keeps its previous
                    // rows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // A failed request only stops the pull indicator, and the list keeps its current
                // rows.
                pull.finishPull();
            }
        }, "https://api.tea-service.example/api/Merchant/GetShopOrderList");
    }


    /**
     * 主activity显示通知数字，1 显示，0 不显示
     */
    OnResult onResult;

    /**
     * The host activity gets 1 to show its notification number or 0 to hide it.
     */
    public interface OnResult {
        void succeed(int num);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement OnResult.
        onResult = (OnResult) context;
    }

    /**
     * Callback from AdapterOrder when the list is empty: shows the empty view, hides the badge and
     * reports 0 to the host.
     */
    @Override
    public void succeed() {
        orderNull.setVisibility(View.VISIBLE);
        msgNum.setVisibility(View.GONE);
        if (onResult != null) onResult.succeed(0);
    }
}
