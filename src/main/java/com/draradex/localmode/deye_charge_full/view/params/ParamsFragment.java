/*
 * Once its view exists, asks a ParamsPresenter for the catalogs. The callback fills the tab titles
 * and only then gives the pager an adapter that builds a ParamsItemListFragment per catalog,
 * handing each page its catalog as an argument and this fragment as the listener that locks or
 * unlocks tab clicks. Tab clicks move the pager and page changes move the highlight, keeping the
 * two in step. A refresh is passed down to whichever child page is resumed.
 */
package com.draradex.localmode.deye_charge_full.view.params;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.draradex.basecomponent.fragment.AbstractFragment;
import com.draradex.localmode.deye_charge_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_charge_full.bean.item.CatalogEntity;
import com.draradex.localmode.deye_charge_full.contract.IChangeCategoryListener;
import com.draradex.localmode.deye_charge_full.contract.IParamsContract;
import com.draradex.localmode.deye_charge_full.databinding.LocalDyChargeFragmentParamsBinding;
import com.draradex.localmode.deye_charge_full.presenter.ParamsPresenter;
import com.draradex.localmode.deye_charge_full.view.adapter.TabAdapter;
import com.draradex.localmode.deye_charge_full.view.base.AbsBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameter catalogs: a row of catalog titles over one {@link ParamsItemListFragment} page per
 * catalog. Only the page shown is resumed, and it reads its items then; the choice of catalog is
 * locked while it does.
 */
public class ParamsFragment extends AbsBaseFragment<LocalDyChargeFragmentParamsBinding> implements IChangeCategoryListener {

    /**
     * Catalogs in pager order. The pager adapter reads them by position, so the list is changed
     * only together with setting a new adapter.
     */
    private final List<CatalogEntity> mCatalogs = new ArrayList<>();
    private TabAdapter mTabAdapter;
    private ParamsPresenter mPresenter;

    @Override
    protected LocalDyChargeFragmentParamsBinding bindingView(LayoutInflater inflater, ViewGroup container) {
        return LocalDyChargeFragmentParamsBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        getBindingView().lvCatalog.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTabAdapter = new TabAdapter();
        getBindingView().lvCatalog.setAdapter(mTabAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The pager leads: a tab click only changes the page, and the highlight follows through
        // onPageSelected.
        mTabAdapter.setOnItemClickListener((view, position) -> getBindingView().vpContent.setCurrentItem(position));
        getBindingView().vpContent.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabAdapter.setSelectPosition(position);
            }
        });
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // Made in initPresenter, which AbsBaseFragment calls on every view creation; onDestroyView
        // detaches it again.
        mPresenter = new ParamsPresenter(getContext());
        mPresenter.attachView(mViewCallback);
        // The catalogs arrive in mViewCallback.onCatalogList; the item and write callbacks are
        // left empty here.
        mPresenter.getResource();
    }

    @Override
    public void onChangeCategoryEnable(boolean enable) {
        // Only tab clicks are gated; the pager itself is not touched here.
        mTabAdapter.setItemClickable(enable);
    }

    /**
     * Reads the values of the page shown again.
     */
    @Override
    public void onUpdate() {
        super.onUpdate();
        // The pager keeps neighbouring pages created, but only the page shown is resumed, so the
        // resumed state picks it out from the rest.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child.isResumed()) {
                ((AbstractFragment) child).onUpdate();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with attachView in initPresenter, since a new presenter is attached each time the
        // view is created.
        mPresenter.detachView();
        super.onDestroyView();
    }

    private final class CatalogPagerAdapter extends FragmentPagerAdapter {

        CatalogPagerAdapter() {
            // Pages live in the child fragment manager, so they belong to this fragment, and only
            // the current page reaches RESUMED.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The pager calls getItem only when its fragment manager holds no page for this
            // position.
            ParamsItemListFragment fragment = new ParamsItemListFragment();
            Bundle bundle = new Bundle();
            // The page reads its catalog back from its arguments under ARGUMENT_KEY.
            bundle.putSerializable(ParamsItemListFragment.ARGUMENT_KEY, mCatalogs.get(position));
            fragment.setArguments(bundle);
            fragment.setChangeCategoryListener(ParamsFragment.this);
            return fragment;
        }

        @Override
        public int getCount() {
            return mCatalogs.size();
        }
    }

    /**
     * Only the catalogs are asked of the presenter here; the pages read the items.
     */
    private final IParamsContract.IViewCallback mViewCallback = new IParamsContract.IViewCallback() {

        @Override
        public void onCatalogList(List<CatalogEntity> list) {
            // Replaces any catalogs from an earlier call.
            mCatalogs.clear();
            mCatalogs.addAll(list);
            List<String> titles = new ArrayList<>();
            for (CatalogEntity catalog : list) {
                titles.add(catalog.getCatalogTitle());
            }
            // Titles are set before the pager adapter, so tab positions match pages from the first
            // draw.
            mTabAdapter.setDatas(titles);
            // A new adapter makes the pager build its pages again for the new list.
            getBindingView().vpContent.setAdapter(new CatalogPagerAdapter());
        }

        // Loading, item and write events are left empty here because the item pages handle their
        // own.
        @Override
        public void showLoading(boolean isLoading) {
        }

        @Override
        public void onItemList(List<BaseItemEntity> list) {
        }

        @Override
        public void onItemListLoading(List<BaseItemEntity> list) {
        }

        @Override
        public void onRefreshItem(BaseItemEntity entity) {
        }

        @Override
        public void onRefreshable(boolean refreshable) {
        }

        @Override
        public void setChangeCategoryEnable(boolean enable) {
        }

        @Override
        public void onInputDialog(boolean enable, BaseItemEntity entity) {
        }

        @Override
        public void onSingleChoiceDialog(boolean enable, BaseItemEntity entity) {
        }

        @Override
        public void onTimePicker(boolean enable, BaseItemEntity entity) {
        }

        @Override
        public void onWriteLoading(boolean load, BaseItemEntity entity) {
        }

        @Override
        public void onWriteSuccess() {
        }

        @Override
        public void onWriteFailed(String msg) {
        }
    };
}
