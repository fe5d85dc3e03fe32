/*
 * Realtime tab: lists every item of the realtime catalog in catalog order and inherits all list,
 * read and refresh behaviour from AbsItemListFragment.
 */
package com.draradex.localmode.deye_5412_full.view.realtime;

import com.draradex.localmode.deye_5412_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5412_full.model.ItemsModel;
import com.draradex.localmode.deye_5412_full.view.base.AbsItemListFragment;

import java.util.List;

/**
 * Tab of the realtime values.
 */
public class RealtimeFragment extends AbsItemListFragment {

    @Override
    protected List<BaseItemEntity> getItems() {
        return ItemsModel.getItems(requireContext(), ItemsModel.REALTIME_FILE);
    }
}
