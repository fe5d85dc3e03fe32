/*
 * Runs the realtime tab. RealtimePresenter delivers the catalogs, the first one is selected and
 * its items are requested. When the items arrive their values are requested, and each value update
 * redraws one row. mCatalog holds the chosen catalog, so the refresh button's onUpdate can read
 * the values again without reloading the items. The presenter's onRefreshable callback switches
 * catalog taps on and off.
 */
package com.draradex.localmode.deye_5408_full.view.realtime;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.draradex.localmode.deye_5408_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5408_full.bean.item.CatalogEntity;
import com.draradex.localmode.deye_5408_full.contract.IRealtimeContract;
import com.draradex.localmode.deye_5408_full.databinding.LocalDy5408FragmentRealtimeBinding;
import com.draradex.localmode.deye_5408_full.presenter.RealtimePresenter;
import com.draradex.localmode.deye_5408_full.view.adapter.ItemListAdapter;
import com.draradex.localmode.deye_5408_full.view.adapter.TabAdapter;
import com.draradex.localmode.deye_5408_full.view.base.AbsBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The realtime catalogs: a row of catalog titles over the items of the one chosen, whose values
 * are read when it is chosen and on each update. The choice is locked while they are read.
 */
public class RealtimeFragment extends AbsBaseFragment<LocalDy5408FragmentRealtimeBinding> {

    private final List<CatalogEntity> mCatalogs = new ArrayList<>();
    /**
     * Null until a non-empty catalog list arrives; onUpdate does nothing while it is null.
     */
    private CatalogEntity mCatalog;
    private TabAdapter mTabAdapter;
    private ItemListAdapter mItemListAdapter;
    private RealtimePresenter mPresenter;

    @Override
    protected LocalDy5408FragmentRealtimeBinding bindingView(LayoutInflater inflater, ViewGroup container) {
        return LocalDy5408FragmentRealtimeBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        getBindingView().lvCatalog.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTabAdapter = new TabAdapter();
        getBindingView().lvCatalog.setAdapter(mTabAdapter);
        getBindingView().lvItemList.setLayoutManager(new LinearLayoutManager(getContext()));
        mItemListAdapter = new ItemListAdapter();
        getBindingView().lvItemList.setAdapter(mItemListAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTabAdapter.setOnItemClickListener((view, position) -> selectCatalog(position));
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        mPresenter = new RealtimePresenter(getContext());
        mPresenter.attachView(mViewCallback);
        mPresenter.getResource();
    }

    private void selectCatalog(int position) {
        // The position comes from a title tap or is 0 after the catalog list, and titles and
        // catalogs share indices.
        mCatalog = mCatalogs.get(position);
        mTabAdapter.setSelectPosition(position);
        // Requests only the items; their values are requested in onItemList.
        mPresenter.getItemList(mCatalog);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (mCatalog != null) {
            // Reads the values for the items already listed, without asking for the item list
            // again.
            mPresenter.getItemListValues(mCatalog);
        }
    }

    @Override
    public void onDestroyView() {
        // Paired with attachView in initPresenter, which runs again when the view is created
        // again.
        mPresenter.detachView();
        super.onDestroyView();
    }

    private final IRealtimeContract.IViewCallback mViewCallback = new IRealtimeContract.IViewCallback() {

        @Override
        public void onCatalogList(List<CatalogEntity> list) {
            mCatalogs.clear();
            mCatalogs.addAll(list);
            List<String> titles = new ArrayList<>();
            for (CatalogEntity catalog : list) {
                titles.add(catalog.getCatalogTitle());
            }
            mTabAdapter.setDatas(titles);
            // An empty list leaves mCatalog null and the item rows unchanged.
            if (!mCatalogs.isEmpty()) {
                // Highlights and loads the first catalog at once, so the tab opens with items.
                selectCatalog(0);
            }
        }

        @Override
        public void onItemList(List<BaseItemEntity> list) {
            // Rows show "--" until their values arrive; the values are then requested for
            // mCatalog, the catalog selected last.
            mItemListAdapter.setDatas(list);
            mPresenter.getItemListValues(mCatalog);
        }

        @Override
        public void onRefreshItem(BaseItemEntity entity) {
            // getIndex must be the entity's row position. The payload is ignored by
            // AbsBaseAdapter, so the whole row is rebound; the adapter's shallow copy holds this
            // same entity, so the rebind shows its new values.
            mItemListAdapter.notifyItemChanged(entity.getIndex(), entity);
        }

        @Override
        public void onRefreshable(boolean refreshable) {
            // Catalog taps are blocked while refreshable is false.
            mTabAdapter.setItemClickable(refreshable);
        }
    };
}
