package com.telnebex.serve.module.message.v.adapter;

import android.content.Context;

import com.telnebex.serve.module.message.entity.Data;
import com.telnebex.serve.module.message.v.AdapterText;

import java.util.List;

/**
 * The undistributed items (享折扣 or 满就送) that join the activity, one title per row.
 */
public class AdapterAddActivity extends AdapterText {

    public AdapterAddActivity(Context context, List<Data> mList) {
        super(context, mList);
    }
}
