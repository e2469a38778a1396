/*
 * Lists titled groups, each with a four-column grid of AdapterButton type 0 over the group's own
 * LiPing list. In that mode, checking a fifth item in one group is undone with a message.
 */
package com.telnebex.serve.module.message.v;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.LiPing;

import java.util.List;

public class AdapterManJiuSongLiPing extends RecyclerView.Adapter<AdapterManJiuSongLiPing.Holder> {
    LayoutInflater inflater;
    Context context;
    List<LiPing> mList;

    public AdapterManJiuSongLiPing(Context context, List<LiPing> mList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mList = mList;
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_manjiusong_liping, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(mList.get(position).getTitle());
        // A new AdapterButton is built on each bind. The four-item cap counts selected flags in
        // the group's list, not tracked views, so it still holds after rows are rebound.
        AdapterButton adapter = new AdapterButton(context, mList.get(position).getList(), 0);
        // The layout manager is replaced on every bind, along with the adapter.
        holder.recy.setLayoutManager(new GridLayoutManager(context, 4));
        holder.recy.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        RecyclerView recy;
        TextView title;

        public Holder(View itemView) {
            super(itemView);
            recy = itemView.findViewById(R.id.recy);
            title = itemView.findViewById(R.id.title);
        }
    }
}
