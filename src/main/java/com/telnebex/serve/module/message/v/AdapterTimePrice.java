/*
 * Lists time-period charge standards as collapsible rows, each with a time label, a start price
 * and an over price. Tapping a row's time header toggles its price panel and arrow icon. The edit
 * button opens ActivityBaoJianPriceInfo with the row's fields. The delete button sends the row's
 * id through Model, and only a reply with code 0 removes the row from the shared list. That path
 * casts the context to an Activity to reach its null_data view, so the adapter must be built with
 * an Activity.
 */
package com.telnebex.serve.module.message.v;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnebex.serve.R;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.entity.TimePrice;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterTimePrice extends RecyclerView.Adapter<AdapterTimePrice.Holder> {
    LayoutInflater inflater;
    List<TimePrice> mList;
    Context context;

    /**
     * Keeps the caller's list itself, so a delete here also removes the entry from the list the
     * caller holds.
     */
    public AdapterTimePrice(Context context, List<TimePrice> timePricesList) {
        inflater = LayoutInflater.from(context);
        mList = timePricesList;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_time_price, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // Final because the delete and edit listeners capture this item.
        final TimePrice timePrice = mList.get(position);
        // Every bind starts collapsed, panel and arrow, so a recycled row never carries over
        // another item's expanded state.
        holder.baoJianPrice.setVisibility(View.GONE);
        holder.menu.setBackgroundResource(R.mipmap.menu_xia);
        holder.time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle reads the panel's current visibility rather than a stored flag, so it
                // needs no per-item state.
                if (holder.baoJianPrice.getVisibility() == View.VISIBLE) {
                    holder.baoJianPrice.setVisibility(View.GONE);
                    holder.menu.setBackgroundResource(R.mipmap.menu_xia);
                } else {
                    holder.baoJianPrice.setVisibility(View.VISIBLE);
                    holder.menu.setBackgroundResource(R.mipmap.menu_shang);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time; the full rebind after a delete keeps it
                // current for the remaining rows.
                delete(timePrice.getId(), position);
            }
        });
        holder.text.setText(timePrice.getTime());
        holder.startPrice.setText(timePrice.getStartPrice());
        // Only the over price gets the ¥ prefix; the start price is shown exactly as given.
        holder.overPrice.setText("￥" + timePrice.getOverPrice());
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityBaoJianPriceInfo.class);
                intent.putExtra("startTime", timePrice.getStartTime());
                intent.putExtra("endTime", timePrice.getEndTime());
                intent.putExtra("startPrice", timePrice.getStartPrice());
                intent.putExtra("overPrice", timePrice.getOverPrice());
                // Two ids travel together: "id" carries getCid and "tId" carries the row's own id.
                intent.putExtra("id", timePrice.getCid());
                intent.putExtra("tId", timePrice.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        RelativeLayout time;
        ImageView menu;
        LinearLayout baoJianPrice;
        TextView text;
        TextView startPrice;
        TextView overPrice;
        LinearLayout delete;
        ImageView edit;

        public Holder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            menu = itemView.findViewById(R.id.menu);
            baoJianPrice = itemView.findViewById(R.id.baojian_price);
            text = itemView.findViewById(R.id.text);
            startPrice = itemView.findViewById(R.id.start_price);
            overPrice = itemView.findViewById(R.id.over_price);
            delete = itemView.findViewById(R.id.delete);
            edit = itemView.findViewById(R.id.edit);
        }
    }

    /**
     * 删除包间时间段计费标准
     *
     * @param id Id
     */
    private void delete(String id, final int i) {
        // TreeMap keeps request keys in sorted order; here it holds the single id key.
        Map<String, Object> map = new TreeMap<>();
        map.put("id", id);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject js = new JSONObject(result);
                    // optInt gives 0 when "code" is missing, so a reply without a code also counts
                    // as success.
                    if (js.optInt("code") == 0) {
                        // Removes by the index given at bind time, then tells the RecyclerView
                        // which row went away.
                        mList.remove(i);
                        notifyItemRemoved(i);
                        // Rebinds every visible row so each delete listener captures its new
                        // position; without it, rows after i would keep their old index.
                        notifyDataSetChanged();
                        // The last row gone, the screen shows its empty view again.
                        if (mList.isEmpty()) ((Activity) context).findViewById(R.id.null_data).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON leaves the list unchanged.
                    e.printStackTrace();
                }
            }

            // On failure nothing happens, and the row stays in place.
            @Override
            public void onFailure() {

            }
        }, "https://api.serveapp.example/api/Merchant/DelChargeStandard");
    }
}
