package com.telnebex.serve.module.message.v.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.BaoJianType;

import java.util.List;

/**
 * Room types, one name per row.
 */
public class AdapterBaojianType extends RecyclerView.Adapter<AdapterBaojianType.Holder> {

    LayoutInflater inflater;
    List<BaoJianType> mList;

    public AdapterBaojianType(Context context, List<BaoJianType> mList) {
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
        holder.text.setText(mList.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView text;

        public Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView;
        }
    }
}
