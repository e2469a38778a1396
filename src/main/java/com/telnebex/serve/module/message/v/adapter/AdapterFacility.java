/*
 * Shows a list of Facility groups, each row a title over a nested three-column grid of that
 * group's items. The grid layout manager is set once, when a holder is created. onBindViewHolder
 * then only sets the title and builds a fresh AdapterAlterServeContent over the facility's own
 * list, so a recycled row keeps its grid and just swaps the nested adapter.
 */
package com.telnebex.serve.module.message.v.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.Facility;
import com.telnebex.serve.module.message.v.AdapterAlterServeContent;

import java.util.List;

public class AdapterFacility extends RecyclerView.Adapter<AdapterFacility.Holder> {

    LayoutInflater inflater;
    List<Facility> mList;
    Context context;

    public AdapterFacility(Context context, List<Facility> mList) {
        inflater = LayoutInflater.from(context);
        this.mList = mList;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_serve,parent,false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Facility facility = mList.get(position);
        holder.title.setText(facility.getTitle());
        AdapterAlterServeContent adapterAlterServeContent = new AdapterAlterServeContent(context,facility.getList());
        holder.recy.setAdapter(adapterAlterServeContent);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound from it.
        return mList == null ? 0 : mList.size() ;
    }

    class Holder extends RecyclerView.ViewHolder{

        TextView title;
        //分割数据的标题
        RecyclerView recy;
        //功能详情

        public Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            recy = itemView.findViewById(R.id.recy);
            // Set once per inflated row rather than on each bind, so every row keeps three columns
            // while binding only replaces the nested adapter.
            recy.setLayoutManager(new GridLayoutManager(context,3));
        }
    }
}
