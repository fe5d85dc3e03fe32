/*
 * The screen calls in, RealtimeModel does the work, and its answers come back through
 * mModelCallback and are forwarded only while a view is attached; mReading spans one read round
 * from getItemListValues to allItemsComplete.
 */
package com.draradex.localmode.deye_5408_full.presenter;

import android.content.Context;

import com.draradex.localmode.deye_5408_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5408_full.bean.item.CatalogEntity;
import com.draradex.localmode.deye_5408_full.bean.item.RegisterEntity;
import com.draradex.localmode.deye_5408_full.contract.IRealtimeContract;
import com.draradex.localmode.deye_5408_full.model.RealtimeModel;

import java.util.List;

/**
 * Drives the realtime screen: loads the catalogs and items and reads the values, one round at a
 * time.
 */
public class RealtimePresenter {

    private final RealtimeModel mModel;
    private IRealtimeContract.IViewCallback mView;
    /**
     * True while a round runs; only allItemsComplete clears it.
     */
    private boolean mReading;

    public RealtimePresenter(Context context) {
        // mModelCallback is already set here, as field initializers run before the constructor
        // body.
        mModel = new RealtimeModel(context, mModelCallback);
    }

    public void attachView(IRealtimeContract.IViewCallback view) {
        mView = view;
    }

    /**
     * Results that arrive later are dropped.
     */
    public void detachView() {
        mView = null;
    }

    public void getResource() {
        mModel.getResource();
    }

    public void getItemList(CatalogEntity catalog) {
        // No loading state is shown for this request, unlike the parameters presenter.
        mModel.getItemList(catalog);
    }

    /**
     * Reads the values of the catalog's items; ignored while a round is still running.
     */
    public void getItemListValues(CatalogEntity catalog) {
        if (mReading) {
            return;
        }
        // Set even without an attached view, so the guard covers the whole round.
        mReading = true;
        // The model reports an item once each of its registers has got a value in this round, so
        // the values of the last round go first.
        for (BaseItemEntity item : catalog.getItems()) {
            for (RegisterEntity register : item.getRegisters()) {
                // The catalog's item and register objects are cleared in place, so anything else
                // holding them also sees empty values until the new ones arrive.
                register.setValue("");
            }
        }
        if (mView != null) {
            mView.onRefreshable(false);
        }
        mModel.getItemListValues(catalog);
    }

    private final IRealtimeContract.IModelCallback mModelCallback = new IRealtimeContract.IModelCallback() {

        @Override
        public void getResource(List<CatalogEntity> catalogs) {
            if (mView != null) {
                mView.onCatalogList(catalogs);
            }
        }

        @Override
        public void getItemList(List<BaseItemEntity> items) {
            if (mView != null) {
                mView.onItemList(items);
            }
        }

        @Override
        public void getItemValue(BaseItemEntity item) {
            if (mView != null) {
                mView.onRefreshItem(item);
            }
        }

        @Override
        public void allItemsComplete() {
            // Cleared before the view check, so a round that ends after detachView does not block
            // the next one.
            mReading = false;
            if (mView != null) {
                mView.onRefreshable(true);
            }
        }
    };
}
