/*
 * Shows a grid of images, each with a check box, and stores every toggle in the Image item's
 * select flag. Remote and local paths are both loaded through AppUtil.setImage.
 */
package com.telnebex.serve.module.message.v;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.Image;
import com.telnebex.serve.util.AppUtil;

import java.util.List;

public class AdapterImage extends RecyclerView.Adapter<AdapterImage.Holder> {
    List<Image> list;
    LayoutInflater inflater;

    public AdapterImage(Context context, List<Image> mlist) {
        this.list = mlist;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_image, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // A null entry binds nothing.
        if (list.get(position) != null) {
            String path = list.get(position).getPath();
            if (path.contains("https://") || path.contains("http://")) {
                AppUtil.setImage(holder.image, path);
            } else {
                AppUtil.setImage(holder.image, "file://" + list.get(position).getPath());
            }
            // The listener is cleared before setChecked so that the recycled holder's old listener
            // cannot change a different item's flag.
            holder.isSelect.setOnCheckedChangeListener(null);
            holder.isSelect.setChecked(list.get(position).isSelect());
            holder.isSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    list.get(position).setSelect(b);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        CheckBox isSelect;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            isSelect = itemView.findViewById(R.id.is_select);
        }
    }

}
