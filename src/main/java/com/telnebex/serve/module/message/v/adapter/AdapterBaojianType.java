/*
 * Passes a list of BaoJianType to AdapterText, whose cells show each element's toString, which is
 * its text.
 */
package com.telnebex.serve.module.message.v.adapter;

import android.content.Context;

import com.telnebex.serve.module.message.entity.BaoJianType;
import com.telnebex.serve.module.message.v.AdapterText;

import java.util.List;

/**
 * Room types, one name per row.
 */
public class AdapterBaojianType extends AdapterText {

    public AdapterBaojianType(Context context, List<BaoJianType> mList) {
        super(context, mList);
    }
}
