/*
 * Shows each Photo group as a row with its title, a cover image and an entry count, and opens
 * ActivityTypeImage for a tapped row. The entries are JSON strings, and only the first one is
 * parsed, to get the cover's HttpsPath. The adapter keeps the caller's list itself rather than a
 * copy.
 */
package com.telnebex.serve.module.message.v;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.Photo;
import com.telnebex.serve.util.AppUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterShopPhoto extends RecyclerView.Adapter<AdapterShopPhoto.Holder> {
    LayoutInflater inflater;
    List<Photo> mList;
    Context context;

    public AdapterShopPhoto(Context context, List<Photo> mList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mList = mList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_shop_photo, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so the click listener below can capture this row's group.
        final Photo photo = mList.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityTypeImage.class);
                // Passes the raw JSON entry strings on unchanged; the opened screen gets every
                // entry, not just the cover.
                intent.putStringArrayListExtra("list", photo.getList());
                intent.putExtra("title", photo.getTitle());
                context.startActivity(intent);
            }
        });
        holder.title.setText(photo.getTitle());
        // Cover and count come from the group's entries. For a null or empty list, the cover is
        // cleared and the count shows 0张.
        if (photo.getList() != null && photo.getList().size() > 0) {
            try {
                // Example: a group with three entries shows the first entry's HttpsPath as cover
                // and the text 3张.
                JSONObject im = new JSONObject(photo.getList().get(0));
                AppUtil.setImage(holder.image, im.optString("HttpsPath"));
                holder.num.setText(photo.getList().size() + "张");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.setImage(holder.image, null);
            holder.num.setText("0张");
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the row's views once, so binding does not repeat findViewById.
     */
    class Holder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView num;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            num = itemView.findViewById(R.id.num);
        }
    }
}
