/*
 * Shows Msg entries as RecyclerView rows from adapter_msg_centre, each with a title, content and
 * time. The caller's list is kept as given and read at bind time, so a changed list needs a notify
 * call on the adapter before the rows update.
 */
package com.telnebex.serve.module.user.v.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.module.user.entity.Msg;

import java.util.List;

/**
 * 消息中心
 */
public class AdapterMsgCentre extends RecyclerView.Adapter<AdapterMsgCentre.Holder> {
    LayoutInflater inflater;
    List<Msg> mList;

    public AdapterMsgCentre(Context context, List<Msg> mList) {
        inflater = LayoutInflater.from(context);
        this.mList = mList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_msg_centre, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Msg msg = mList.get(position);
        holder.title.setText(msg.getTitle());
        holder.content.setText(msg.getContent());
        holder.time.setText(msg.getTime());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder and its mList.get are never reached
        // then.
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;
        TextView time;

        public Holder(View itemView) {
            // The three views are looked up once here and reused each time the row is rebound to
            // another position.
            super(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.context);
            time = itemView.findViewById(R.id.time);
        }
    }
}
