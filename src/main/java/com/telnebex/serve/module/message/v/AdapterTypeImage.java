/*
 * Shows a grid of Image items, each with a picture and a checkbox that setIsVisibility shows or
 * hides. Checking a box records it through addView and stores the select flag on its Image.
 * Tapping a picture opens ActivityImageBrowse with the tapped position and the path list. The
 * constructor builds that path list once from the items.
 */
package com.telnebex.serve.module.message.v;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.ActivityImageBrowse;
import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.Image;
import com.telnebex.serve.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterTypeImage extends RecyclerView.Adapter<AdapterTypeImage.Holder> {
    LayoutInflater inflater;
    ArrayList<Image> list;
    Context context;
    boolean isVisibility;
    /**
     * Filled once by the constructor, in the same order as list, so a row's position is also its
     * index here.
     */
    ArrayList<String> imagePath = new ArrayList<>();
    /**
     * Boxes recorded as they become checked; addView unchecks the others through this list.
     */
    List<CheckBox> checkBoxes = new ArrayList<>();

    public AdapterTypeImage(Context context, ArrayList<Image> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        // Must run after list is set; a null list would fail here, even though getItemCount allows
        // null.
        getImagePath();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_type_image, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        AppUtil.setImage(holder.image, list.get(position).getPath());
        if (isVisibility) {
            holder.isCheck.setVisibility(View.VISIBLE);
        } else {
            holder.isCheck.setVisibility(View.GONE);
        }
        // Set before the setChecked call below, so restoring a checked item on a recycled row also
        // runs addView and unchecks the other recorded boxes.
        holder.isCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking a box unchecks every other box recorded before it, giving single-choice
                // behaviour. Unchecking only clears this item's select flag.
                if (b) {
                    addView(holder.isCheck);
                }
                list.get(position).setSelect(b);
            }
        });
        // Restores the item's stored selection, since a recycled box may still show another item's
        // state.
        holder.isCheck.setChecked(list.get(position).isSelect());
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityImageBrowse.class);
                // Works because imagePath shares list's order, so position picks the tapped
                // image's path.
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("list", imagePath);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Rebinds all rows so each checkbox picks up the new visibility.
     */
    public void setIsVisibility(boolean is) {
        isVisibility = is;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        CheckBox isCheck;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            isCheck = itemView.findViewById(R.id.is_checkbox);
        }
    }


    /**
     * Appends every path each time it runs, so calling it again adds the paths a second time.
     */
    public void getImagePath() {
        for (int i = 0; i < list.size(); i++) {
            imagePath.add(list.get(i).getPath());
        }
    }

    private void addView(CheckBox view) {
        // Compares by reference, so the box being checked stays checked. Unchecking another box
        // fires its listener, which clears that item's select flag.
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox != view) checkBox.setChecked(false);
        }
        checkBoxes.add(view);
    }
}
