/*
 * Shows the tab titles as a row of list cells. Only the cell at the selected position gets the
 * theme colour, and the rest get the default text colour. Changing the selection redraws every
 * cell.
 */
package com.draradex.localmode.deye_5412_full.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draradex.localmode.deye_5412_full.R;
import com.draradex.localmode.deye_5412_full.bean.TabEntity;
import com.draradex.localmode.deye_5412_full.view.base.AbsBaseAdapter;

/**
 * The row of tabs; the selected one is shown in the theme colour.
 */
public class TabAdapter extends AbsBaseAdapter<TabEntity> {

    /**
     * Starts at 0, so the first tab is coloured before any call to setSelectPosition; a position
     * past the end of the list colours no tab.
     */
    private int mSelectPosition;

    @Override
    protected int getItemLayoutId() {
        return R.layout.local_dy5412_item_tab;
    }

    @Override
    protected void bindItem(View itemView, TabEntity data, int position) {
        TextView tvTitle = itemView.findViewById(R.id.tvTitle);
        tvTitle.setText(data.getTitleRes());
        tvTitle.setTextColor(ContextCompat.getColor(itemView.getContext(),
                position == mSelectPosition ? R.color.local_deye_5412_theme : R.color.local_deye_5412_text_default));
    }

    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
        notifyDataSetChanged();
    }
}
