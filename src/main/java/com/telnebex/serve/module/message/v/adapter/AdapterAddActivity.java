package com.telnebex.serve.module.message.v.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.Data;

import java.util.List;

/**
 * The undistributed items (享折扣 or 满就送) that join the activity, one title per row.
 */
public class AdapterAddActivity extends RecyclerView.Adapter<AdapterAddActivity.Holder> {

    LayoutInflater inflater;
    List<Data> mList;

    public AdapterAddActivity(Context context, List<Data> mList) {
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
