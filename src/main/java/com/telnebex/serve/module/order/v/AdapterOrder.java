/*
 * Lists a merchant's orders and lets the merchant act on them from each row. Which buttons a row
 * shows depends on the order's state: "1" offers accept or reject, and the reject path opens a
 * dialog to pick one of three reasons. State "2" offers confirm or cancel, and any other state
 * shows a finished panel instead. Accept and reject go to orderDispose, confirm and cancel to
 * orderConfirm. Both send the merchant id read in the constructor through Model, and on a code of
 * 0 they remove the order by id and call OnResult once the list is empty. The list object is the
 * caller's, so removals show there too.
 */
package com.telnebex.serve.module.order.v;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.R;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.order.entity.Order;
import com.telnebex.serve.util.AppUtil;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单管理
 */
public class AdapterOrder extends RecyclerView.Adapter<AdapterOrder.Holder> {

    LayoutInflater inflater;
    Context context;
    List<Order> mList;
    OnResult onResult;
    /**
     * Merchant id, read from UserData once in the constructor and reused for every request this
     * adapter sends.
     */
    String mid = "";
    /**
     * onResult may be null. It is only used when a handled order empties the list.
     */
    public AdapterOrder(Context context, List<Order> mList, OnResult onResult) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mList = mList;
        // Read only here, so a change of stored merchant id reaches requests only through a new
        // adapter.
        this.mid = new UserData(context).getMid();
        this.onResult = onResult;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_order, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Order order = mList.get(position);
        // Each branch sets both panels' visibility because holders are recycled; a row reused from
        // a finished order must get its action buttons back.
        if(order.getState().equals("1")){
            holder.trueOrder.setText("确认预订");
            holder.falseOrder.setText("拒绝预订");
            holder.orderNo.setVisibility(View.VISIBLE);
            holder.orderFinish.setVisibility(View.GONE);
        }else if(order.getState().equals("2")){
            holder.trueOrder.setText("确认到达");
            holder.falseOrder.setText("确认取消");
            holder.orderNo.setVisibility(View.VISIBLE);
            holder.orderFinish.setVisibility(View.GONE);
        }else{
            holder.orderNo.setVisibility(View.GONE);
            holder.orderFinish.setVisibility(View.VISIBLE);
            // isFinish matters only for states other than "1" and "2", where it picks the success
            // or failure icon and label.
            if(order.isFinish()){
                holder.isFinish.setBackgroundResource(R.mipmap.yes_gougou);
                holder.isFinishText.setText("订单成功");
            }else{
                holder.isFinish.setBackgroundResource(R.mipmap.no);
                holder.isFinishText.setText("订单失败");
            }
        }

        // Listeners are set again on every bind and capture this row's order, so a recycled holder
        // acts on the order it currently shows.
        holder.falseOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State "1" asks for a reason before rejecting, while state "2" cancels at once
                // through orderConfirm with affirm "0". Other states do nothing here; their
                // buttons are hidden by the bind above.
                if(order.getState().equals("1")){
                    // A new dialog is built on each tap, and its checkbox listeners live only as
                    // long as that dialog.
                    final Dialog dialog = new Dialog(context,R.style.SetDialog);
                    dialog.setContentView(R.layout.dialog_false_order);
                    final CheckBox fangjianMan = dialog.findViewById(R.id.fangjian_man);
                    final CheckBox stop = dialog.findViewById(R.id.stop);
                    final CheckBox qita = dialog.findViewById(R.id.qita);
                    Button button = dialog.findViewById(R.id.button);
                    // The three checkboxes act as one radio group: checking any one unchecks the
                    // other two. Unchecking does nothing, so it is possible for none to be
                    // checked.
                    fangjianMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                stop.setChecked(false);
                                qita.setChecked(false);
                            }
                        }
                    });
                    stop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                fangjianMan.setChecked(false);
                                qita.setChecked(false);
                            }
                        }
                    });
                    qita.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                fangjianMan.setChecked(false);
                                stop.setChecked(false);
                            }
                        }
                    });
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // With no reason checked, the dialog just closes and no request is
                            // sent. Otherwise the matching reason text goes out with affirm "0".
                            if (fangjianMan.isChecked()) {
                                orderDispose(order.getId(), "0", "房间已满");
                            } else if (stop.isChecked()) {
                                orderDispose(order.getId(), "0", "暂停营业");
                            } else if (qita.isChecked()) {
                                orderDispose(order.getId(), "0", "其他");
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else if(order.getState().equals("2")){
                    orderConfirm(order.getId(),"0");
                }

            }
        });
        holder.trueOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(order.getState().equals("1")){
                    // Accepting sends affirm "1" with an empty reason, since orderDispose always
                    // puts a reason key.
                    orderDispose(order.getId(),"1","");
                }else if(order.getState().equals("2")){
                    orderConfirm(order.getId(),"1");
                }

            }
        });

        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Uri uri = Uri.parse("tel:" + order.getPhone());
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                context.startActivity(intent);
            }
        });
        holder.orderId.setText(order.getOrderId());
        // orderTime holds the server's CreateTime and yuDingTime holds its OrderTime, as mapped in
        // ActivityQueryResult. The two go through different AppUtil formatters.
        holder.xiadanTime.setText("下单时间: " + AppUtil.timeForm(order.getOrderTime()));
        holder.orderTime.setText(AppUtil.timeForm2(order.getYuDingTime()));
        holder.shopText.setText(order.getName());
        holder.image.setImageURI(order.getImage());
        // Both tag views are set in each branch, so recycled rows do not keep a previous order's
        // tags.
        if(order.isChuang()){
            holder.chuang.setVisibility(View.VISIBLE);
        }else{
            holder.chuang.setVisibility(View.GONE);
        }
        if(order.isWei()){
            holder.wei.setVisibility(View.VISIBLE);
        }else{
            holder.wei.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        Button trueOrder;
        Button falseOrder;
        TextView orderId;
        TextView xiadanTime;
        TextView shopText;
        TextView orderTime;
        ImageView phone;
        SimpleDraweeView image;
        TextView chuang;
        TextView wei;
        ImageView isFinish;
        TextView isFinishText;
        LinearLayout orderNo;
        LinearLayout orderFinish;
        public Holder(View itemView) {
            super(itemView);
            trueOrder = itemView.findViewById(R.id.true_order);
            falseOrder = itemView.findViewById(R.id.flase_order);
            orderId = itemView.findViewById(R.id.order);
            xiadanTime = itemView.findViewById(R.id.xiadan_time);
            shopText = itemView.findViewById(R.id.shop_type);
            orderTime = itemView.findViewById(R.id.order_time);
            phone = itemView.findViewById(R.id.phone);
            image = itemView.findViewById(R.id.image);
            chuang = itemView.findViewById(R.id.chuang);
            wei = itemView.findViewById(R.id.wei);
            isFinish = itemView.findViewById(R.id.is_finish);
            isFinishText = itemView.findViewById(R.id.is_finish_text);
            orderNo = itemView.findViewById(R.id.order_no);
            orderFinish = itemView.findViewById(R.id.order_finish);
        }
    }


    /**
     * Answers a state-"1" booking: affirm "1" accepts, and "0" rejects with the chosen reason
     * text. A non-zero code shows the server's msg. A reply that is not JSON is only printed, and
     * the raw reply is logged in every case.
     */
    private void orderDispose(final String orderId, String type, String text) {
        // TreeMap hands the four parameters to send in sorted key order.
        Map<String, String> map = new TreeMap<>();
        map.put("mid", mid);
        map.put("orderid", orderId);
        map.put("affirm", type);
        map.put("reason", text);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 0) {
                        // On code 0 the handled order leaves the list.
                        remove(orderId);
                        // Checked after the removal, so the callback fires on the reply that takes
                        // out the last order; a null onResult is skipped.
                        if (mList.size() < 1) {
                            if (onResult != null) {
                                onResult.succeed();
                            }
                        }
                    } else {
                        ToastUtil.show(context, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d("TAG", result);
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.shopserve.example/api/Merchant/AffirmReserveOrder");
    }

    /**
     * Takes the handled order out of the list. It is looked up by its id when the reply comes, as
     * other replies may have shortened the list since the tap.
     */
    private void remove(String orderId) {
        // Only the first order with this id is removed. If none matches, the list is unchanged and
        // only the full refresh below runs.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId().equals(orderId)) {
                // The removal is announced before the item is taken out. The full refresh after
                // the loop then rebinds every row, so positions and shown data match the list
                // again.
                notifyItemRemoved(i);
                mList.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Confirms arrival ("1") or cancellation ("0") for state-"2" orders. Like orderDispose it calls
     * onResult when the list is left empty. A non-zero code shows a fixed message instead of the server's.
     */
    private void orderConfirm(final String orderId, String type) {
        Map<String, String> map = new TreeMap<>();
        map.put("mid", mid);
        map.put("orderid", orderId);
        map.put("affirm", type);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                // The raw reply is logged before parsing, with a fixed suffix appended.
                LogUtil.d("TAG", result + "ADDRESS_ORDER_CONFIRM");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 0) {
                        remove(orderId);
                        if (mList.size() < 1 && onResult != null) onResult.succeed();
                    } else {
                        ToastUtil.show(context, "订单不可操作");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.shopserve.example/api/Merchant/AffirmExecuteOrder");
    }

    /**
     * Implemented by the owner to react when a handled order leaves the list empty.
     */
    public interface OnResult {
        void succeed();
    }

}
