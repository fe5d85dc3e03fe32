/*
 * Base for the tabs that list catalog items. Once the view exists, it fills mItems from getItems,
 * shows the items through the shared adapter and asks the model to read their values; onUpdate
 * reads them again. The model calls back once per item, and the callback redraws just that row.
 */
package com.draradex.localmode.deye_5412_full.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.draradex.localmode.deye_5412_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5412_full.databinding.LocalDy5412FragmentPageBinding;
import com.draradex.localmode.deye_5412_full.model.ItemsModel;
import com.draradex.localmode.deye_5412_full.view.adapter.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab listing items with the values read from the logger: read when the tab is made and on
 * each update; an item that got no value shows "--".
 */
public abstract class AbsItemListFragment extends AbsBaseFragment<LocalDy5412FragmentPageBinding> {

    protected final List<BaseItemEntity> mItems = new ArrayList<>();
    protected final ItemListAdapter mItemListAdapter = new ItemListAdapter();
    /**
     * The row to redraw is found by the item's place in mItems, so mItems and the adapter's rows
     * must stay in the same order.
     */
    protected final ItemsModel mModel = new ItemsModel(item -> mItemListAdapter.notifyItemChanged(mItems.indexOf(item)));

    /**
     * @return the items of the tab
     */
    protected abstract List<BaseItemEntity> getItems();

    @Override
    protected LocalDy5412FragmentPageBinding bindingView(LayoutInflater inflater, ViewGroup container) {
        return LocalDy5412FragmentPageBinding.inflate(inflater, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared first, so a view made again while the fragment is kept does not list the items
        // twice.
        mItems.clear();
        mItems.addAll(getItems());
        getBindingView().lvItemList.setLayoutManager(new LinearLayoutManager(getContext()));
        getBindingView().lvItemList.setAdapter(mItemListAdapter);
        mItemListAdapter.setDatas(mItems);
        mModel.readValues(mItems);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        mModel.readValues(mItems);
    }
}
