/*
 * Binds a list of Expense entries to RecyclerView rows inflated from adapter_expense_record, one
 * row per entry. The constructor keeps the caller's list by reference. RecyclerView asks
 * getItemCount for the row count, then onCreateViewHolder for a new Holder and onBindViewHolder to
 * fill it for a position, so changes to the list show only after the caller notifies the adapter.
 */
package com.telnebex.serve.module.user.v.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.module.user.entity.Expense;

import java.util.List;

/**
 * 消费记录
 */
public class AdapterExpenseRecord extends RecyclerView.Adapter<AdapterExpenseRecord.Holder> {
    LayoutInflater inflater;
    List<Expense> mList;

    public AdapterExpenseRecord(Context context, List<Expense> mList) {
        inflater = LayoutInflater.from(context);
        this.mList = mList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false uses the parent's layout params without attaching the row,
        // since RecyclerView attaches it itself.
        View v = inflater.inflate(R.layout.adapter_expense_record, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Expense expense = mList.get(position);
        holder.explain.setText(expense.getExplain());
        holder.orderId.setText("订单号: " + expense.getOrderId());
        holder.money.setText("-" + expense.getMoney());
        holder.time.setText(expense.getTime());
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView explain;
        TextView orderId;
        TextView money;
        TextView time;

        public Holder(View itemView) {
            super(itemView);
            explain = itemView.findViewById(R.id.explain);
            orderId = itemView.findViewById(R.id.order_id);
            money = itemView.findViewById(R.id.money);
            time = itemView.findViewById(R.id.time);
        }
    }
}
