/*
 * Shows Pay top-up entries as RecyclerView rows from adapter_pay_record, with the order number,
 * the amount prefixed by a plus sign, the time and a state label. The Resources taken in the
 * constructor supply the state colours at bind time. The list is held by reference and read on
 * each bind, and a null list shows no rows.
 */
package com.telnebex.serve.module.user.v.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.module.user.entity.Pay;

import java.util.List;

/**
 * 充值记录
 */
public class AdapterPayRecord extends RecyclerView.Adapter<AdapterPayRecord.Holder> {
    LayoutInflater inflater;
    Resources resources;
    List<Pay> mList;

    public AdapterPayRecord(Context context, List<Pay> mList) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        this.mList = mList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_pay_record, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Pay pay = mList.get(position);
        holder.orderId.setText("订单号: " + pay.getOrderId());
        holder.money.setText("+" + pay.getMoney());
        holder.time.setText(pay.getTime());
        // There are three cases: State.TRUE shows 充值成功 in text_main, State.FALSE shows 充值失败 in
        // text_toast, and any other state, null included, falls through to 处理中 in text_3. Every
        // branch sets both text and colour because a recycled Holder keeps the colour of the row
        // it showed before.
        if (pay.getState() == Pay.State.TRUE) {
            holder.state.setText("充值成功");
            holder.state.setTextColor(resources.getColor(R.color.text_main));
        } else if (pay.getState() == Pay.State.FALSE) {
            holder.state.setText("充值失败");
            holder.state.setTextColor(resources.getColor(R.color.text_toast));
        } else {
            holder.state.setText("处理中");
            holder.state.setTextColor(resources.getColor(R.color.text_3));
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView orderId;
        TextView money;
        TextView state;
        TextView time;

        public Holder(View itemView) {
            super(itemView);
            orderId = itemView.findViewById(R.id.order_id);
            money = itemView.findViewById(R.id.money);
            state = itemView.findViewById(R.id.state);
            time = itemView.findViewById(R.id.time);
        }
    }
}
