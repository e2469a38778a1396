/*
 * Shows an outer list in which each row hosts its own three-column grid of check boxes, bound
 * through AdapterAlterServeContent to that row item's content list.
 */
package com.telnebex.serve.module.message.v;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.ServeInfoAlter;

import java.util.List;

public class AdapterAlterServe extends RecyclerView.Adapter<AdapterAlterServe.Holder> {
    LayoutInflater inflater;
    List<ServeInfoAlter> mList;
    Context context;

    public AdapterAlterServe(Context context,List<ServeInfoAlter> mList) {
        inflater = LayoutInflater.from(context);
        this.mList = mList;
        this.context=context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_serve, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // A fresh inner adapter is built on each bind over the item's own Data list, so checks
        // made in the grid are written straight into those Data objects.
        AdapterAlterServeContent adapter = new AdapterAlterServeContent(context,mList.get(position).getContent());
        holder.recy.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        RecyclerView recy;

        public Holder(View itemView) {
            super(itemView);
            recy = itemView.findViewById(R.id.recy);
            // The layout manager is set once per holder, because the holder's RecyclerView keeps
            // it across rebinds.
            recy.setLayoutManager(new GridLayoutManager(context, 3));
        }
    }
}
