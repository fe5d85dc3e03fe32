/*
 * Overview tab: keeps only the realtime catalog items flagged for the overview, in catalog order,
 * and after each refresh restarts the activity's refresh timer.
 */
package com.draradex.localmode.deye_5412_full.view.overview;

import com.draradex.localmode.deye_5412_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5412_full.model.ItemsModel;
import com.draradex.localmode.deye_5412_full.view.MainActivity;
import com.draradex.localmode.deye_5412_full.view.base.AbsItemListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab of the overview: the headline items of the realtime data.
 */
public class OverviewFragment extends AbsItemListFragment {

    @Override
    protected List<BaseItemEntity> getItems() {
        List<BaseItemEntity> items = new ArrayList<>();
        // requireContext needs the fragment to be attached; getItems is called from onViewCreated,
        // where it is. When no item is flagged, the tab has no rows.
        for (BaseItemEntity item : ItemsModel.getItems(requireContext(), ItemsModel.REALTIME_FILE)) {
            if (item.isOverview()) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // The refresh timer runs once per start; this tab starts it again after each refresh.
        ((MainActivity) requireActivity()).resetTimer(true);
    }
}
