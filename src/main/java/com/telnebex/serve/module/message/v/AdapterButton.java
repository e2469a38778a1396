package com.telnebex.serve.module.message.v;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.SelectButton;
import com.telnebex.serve.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox buttons backed by SelectButton items. The type picks the rule: 1 keeps a single choice,
 * 0 allows at most four, and any other value has no limit.
 */
public class AdapterButton extends RecyclerView.Adapter<AdapterButton.Holder> {

    LayoutInflater inflater;
    List<SelectButton> list;
    Resources resources;
    int type;
    /**
     * Checked boxes are tracked here as views, for types 0 and 1. Type 1 also keeps a box bound
     * checked because its item was preselected, and unchecks the box kept here; type 0's limit
     * counts the selected items of the list instead. The list belongs to this adapter instance.
     */
    List<CheckBox> mList = new ArrayList<>();
    Context context;

    public AdapterButton(Context context, List<SelectButton> list, int type) {
        inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.list = list;
        this.type = type;
        this.context=context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_button, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        holder.button.setText(list.get(position).getText());
        // A recycled holder still has the listener of the item it showed before; it must not fire
        // for this item's state.
        holder.button.setOnCheckedChangeListener(null);
        holder.button.setChecked(list.get(position).isSelect());
        if (list.get(position).isSelect()) {
            // The colour is set on every bind because a recycled holder keeps its last colour.
            holder.button.setTextColor(resources.getColor(R.color.title_bak));
        }else{
            holder.button.setTextColor(resources.getColor(R.color.text_2));
        }
        if (type == 1) {
            mList.remove(holder.button);
            if (list.get(position).isSelect()) mList.add(holder.button);
        }
        holder.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (type == 1) {
                        add(holder.button);
                    } else if (type == 0) {
                        // With four items already selected in the list, whether their boxes are
                        // bound or not, a fifth check is undone. Unchecking calls this listener
                        // again with b false, which marks the item unselected.
                        int selected = 0;
                        for (SelectButton s : list) if (s.isSelect()) selected++;
                        if (selected >= 4) {
                            ToastUtil.show(context, "限选4种");
                            holder.button.setChecked(false);
                            return;
                        }
                        mList.add(holder.button);
                    }
                    holder.button.setTextColor(resources.getColor(R.color.title_bak));
                } else {
                    if (type == 0) {
                        mList.remove(holder.button);
                    }
                    holder.button.setTextColor(resources.getColor(R.color.text_2));
                }


                // Reached for every check and uncheck that the four-item limit did not reject.
                list.get(position).setSelect(b);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        CheckBox button;

        public Holder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
        }
    }


    /**
     * Single choice: unchecks the previously checked box, then records the new one as the only
     * entry.
     */
    private void add(CheckBox button) {
        if (mList.size() > 0) {
            // This fires that box's own listener, which recolours it and marks its item unselected
            // before the list is cleared.
            mList.get(0).setChecked(false);
            mList.clear();
        }
        mList.add(button);
    }
}
