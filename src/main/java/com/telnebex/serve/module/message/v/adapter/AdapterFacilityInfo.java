/*
 * Lists Facility groups as rows, each a title over a horizontal nested list of that group's
 * strings, fed through AdapterText. It inflates the same row layout as AdapterFacility, but uses a
 * horizontal LinearLayoutManager instead of a grid. It also drives a divider view above each row.
 * Each bind builds a new AdapterText from getListString for that position.
 */
package com.telnebex.serve.module.message.v.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.Facility;
import com.telnebex.serve.module.message.v.AdapterText;

import java.util.List;

/**
 * 设施详情
 */
public class AdapterFacilityInfo extends RecyclerView.Adapter<AdapterFacilityInfo.Holder> {

    LayoutInflater inflater;
    List<Facility> mList;
    Context context;

    public AdapterFacilityInfo(Context context, List<Facility> mList) {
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
        // The divider is hidden only on the first row. Holders are recycled, so the else branch
        // must set it back to visible; otherwise a holder first used at position 0 would keep it
        // hidden further down.
        if(position == 0){
            holder.line.setVisibility(View.GONE);
        }else{
            holder.line.setVisibility(View.VISIBLE);
        }
        AdapterText adapterText = new AdapterText(context,mList.get(position).getListString());
        holder.recy.setAdapter(adapterText);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size() ;
    }

    class Holder extends RecyclerView.ViewHolder{

        TextView title;
        //分割数据的标题
        RecyclerView recy;
        //功能详情
        View line;

        public Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            recy = itemView.findViewById(R.id.recy);
            // Horizontal, so a group's strings run in one scrolling row instead of wrapping.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recy.setLayoutManager(linearLayoutManager);
            line = itemView.findViewById(R.id.line);
        }
    }
}
