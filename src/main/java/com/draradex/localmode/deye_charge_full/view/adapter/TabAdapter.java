/*
 * Shows catalog titles and colours the one at mSelectPosition. The owner moves the highlight
 * through setSelectPosition when its pager page changes.
 */
package com.draradex.localmode.deye_charge_full.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draradex.localmode.deye_charge_full.R;
import com.draradex.localmode.deye_charge_full.view.base.AbsBaseAdapter;

/**
 * A row of tab titles; the selected one is shown in the theme colour.
 */
public class TabAdapter extends AbsBaseAdapter<String> {

    /**
     * Starts at 0, so the first tab is highlighted before any page change is reported.
     */
    private int mSelectPosition;

    @Override
    protected int getItemLayoutId() {
        return R.layout.local_dy_charge_item_tab;
    }

    @Override
    protected void bindItem(View itemView, String data, int position) {
        TextView tvTitle = itemView.findViewById(R.id.tvTitle);
        tvTitle.setText(data);
        tvTitle.setTextColor(ContextCompat.getColor(itemView.getContext(),
                position == mSelectPosition ? R.color.local_deye_charge_theme : R.color.local_deye_charge_text_default));
    }

    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
        // Redraws every row because both the old and the new tab change colour.
        notifyDataSetChanged();
    }
}
