/*
 * RecyclerView adapter that shows a ranking list of Price entries, one row per element, with the
 * ranking number, price text and shop name. It holds the caller's list by reference, so the owner
 * changes that list and calls notifyDataSetChanged to refresh the rows. The first row is colored
 * text_main_2 and every other row text_2.
 */
package com.telnebex.serve.module.price.v;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.module.price.entity.Price;

import java.util.List;

public class AdapterPrice extends RecyclerView.Adapter<AdapterPrice.Holder> {
    LayoutInflater inflater;
    Resources resources;
    List<Price> mList;

    public AdapterPrice(Context context, List<Price> mList) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        this.mList = mList;
    }

    @Override
    public AdapterPrice.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_price, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(AdapterPrice.Holder holder, int position) {
        // Row 0 gets the highlight color. The else branch must reset the color, because recycled
        // holders keep whatever color they were last given.
        if (position == 0) {
            holder.num.setTextColor(resources.getColor(R.color.text_main_2));
            holder.money.setTextColor(resources.getColor(R.color.text_main_2));
        } else {
            holder.num.setTextColor(resources.getColor(R.color.text_2));
            holder.money.setTextColor(resources.getColor(R.color.text_2));
        }
        // Ranking is joined with an empty string so setText receives text; passing the int itself
        // would make setText treat it as a resource id.
        holder.num.setText(mList.get(position).getRanking() + "");
        holder.money.setText(mList.get(position).getPrice());
        holder.name.setText(mList.get(position).getShopName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        TextView num;
        TextView money;
        TextView name;

        public Holder(View itemView) {
            super(itemView);
            num = itemView.findViewById(R.id.num);
            money = itemView.findViewById(R.id.money);
            name = itemView.findViewById(R.id.name);
        }
    }
}
