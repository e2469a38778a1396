/*
 * Lists TimePrice rows, each with a time label. Tapping a row's header toggles a hidden panel
 * showing a start price and an end price, and flips its arrow between menu_xia and menu_shang. The
 * expanded state is kept only in the views and is reset on every bind.
 */
package com.telnebex.serve.module.message.v;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.TimePrice;

import java.util.List;

public class AdapterPriceTime extends RecyclerView.Adapter<AdapterPriceTime.Holder> {
    List<TimePrice> list;
    LayoutInflater inflater;

    public AdapterPriceTime(Context context, List<TimePrice> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_price_time_parent, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final TimePrice time=list.get(position);
        holder.text.setText(time.getTime());
        // Every bind starts collapsed, panel and arrow, so a recycled row never carries over
        // another item's expanded state.
        holder.baoJianPrice.setVisibility(View.GONE);
        holder.menu.setBackgroundResource(R.mipmap.menu_xia);

        holder.time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle reads the panel's current visibility. A row that scrolls off and is
                // bound again therefore comes back collapsed.
                if(holder.baoJianPrice.getVisibility()==View.VISIBLE){
                    holder.baoJianPrice.setVisibility(View.GONE);
                    holder. menu.setBackgroundResource(R.mipmap.menu_xia);
                }else{
                    holder.baoJianPrice.setVisibility(View.VISIBLE);
                    holder. menu.setBackgroundResource(R.mipmap.menu_shang);
                }
            }
        });
        holder.startPrice.setText(time.getStartPrice());
        // Only the end price gets the "￥" prefix, so "120" shows as "￥120". The start price is set
        // as given.
        holder.overPrice.setText("￥"+time.getOverPrice());

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView text;
        LinearLayout time;
        ImageView menu;
        LinearLayout baoJianPrice;
        TextView startPrice;
        TextView overPrice;

        public Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            time = itemView.findViewById(R.id.time);
            menu = itemView.findViewById(R.id.menu);
            baoJianPrice = itemView.findViewById(R.id.baojian_price);
            startPrice=itemView.findViewById(R.id.start_price);
            overPrice=itemView.findViewById(R.id.over_price);
        }
    }
}
