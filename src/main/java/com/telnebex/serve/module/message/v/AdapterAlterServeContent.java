/*
 * Binds each Data item's text and check box, and writes every toggle back into the item's select
 * flag. Selection state therefore lives in the list objects, not in the recycled views, and
 * callers read it from there.
 */
package com.telnebex.serve.module.message.v;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.Data;

import java.util.List;

public class AdapterAlterServeContent extends RecyclerView.Adapter<AdapterAlterServeContent.Holder> {
    LayoutInflater inflater;
    List<Data> mList;

    public AdapterAlterServeContent(Context context,List<Data> mList) {
        inflater = LayoutInflater.from(context);
        this.mList=mList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_alter_serve_content, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.text.setText(mList.get(position).getText());
        // The listener is removed before setChecked. Otherwise a recycled holder's old listener
        // would fire and write this item's state into the item it showed before.
        holder.isSelect.setOnCheckedChangeListener(null);
        holder.isSelect.setChecked(mList.get(position).isSelect());
        holder.isSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The position captured at bind time picks which item's flag changes.
                mList.get(position).setSelect(b);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView text;
        CheckBox isSelect;

        public Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            isSelect = itemView.findViewById(R.id.is_select);
        }
    }
}
