/*
 * Fills each list row from a BaseItemEntity after parsing has set its view values, supplying the
 * row layout to the base adapter and setting the title, value and unit texts.
 */
package com.draradex.localmode.deye_5412_full.view.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draradex.localmode.deye_5412_full.R;
import com.draradex.localmode.deye_5412_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5412_full.view.base.AbsBaseAdapter;

/**
 * One row per item, in the 5408 row layout: its title, its values (or "--" while it has none)
 * and its unit.
 */
public class ItemListAdapter extends AbsBaseAdapter<BaseItemEntity> {

    @Override
    protected int getItemLayoutId() {
        return R.layout.local_dy5408_item_list;
    }

    @Override
    protected void bindItem(View itemView, BaseItemEntity data, int position) {
        ((TextView) itemView.findViewById(R.id.tvTitle)).setText(data.getItemTitle());
        // Multiple-choice items can show several values, joined with commas. The unit is hidden
        // while there is no value, so "--" stands alone.
        boolean hasValue = !data.getViewValues().isEmpty();
        ((TextView) itemView.findViewById(R.id.tvValue)).setText(hasValue ? TextUtils.join(", ", data.getViewValues()) : "--");
        ((TextView) itemView.findViewById(R.id.tvUnit)).setText(hasValue && data.getUnit() != null ? data.getUnit() : "");
    }
}
