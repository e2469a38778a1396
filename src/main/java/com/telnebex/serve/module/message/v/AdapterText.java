/*
 * Shows any list as a column of text cells, one per item, using each item's toString. Subclasses
 * only narrow the element type their constructors accept.
 */
package com.telnebex.serve.module.message.v;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnebex.serve.R;

import java.util.List;

/**
 * Plain texts, one per cell, each item's toString(). The row layout adapter_text is a TextView itself.
 */
public class AdapterText extends RecyclerView.Adapter<AdapterText.Holder> {

    LayoutInflater inflater;
    List<?> mList;

    public AdapterText(Context context, List<?> mList) {
        inflater = LayoutInflater.from(context);
        this.mList = mList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_text, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // String.valueOf writes "null" for a null item or a null toString result, so binding does
        // not throw.
        holder.text.setText(String.valueOf(mList.get(position)));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView text;

        public Holder(View itemView) {
            super(itemView);
            // The cast requires the root view of adapter_text to be a TextView; any other root
            // would throw ClassCastException here.
            text = (TextView) itemView;
        }
    }
}
