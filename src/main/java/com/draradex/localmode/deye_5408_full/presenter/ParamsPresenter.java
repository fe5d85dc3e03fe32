/*
 * The view calls in, the presenter asks ParamsModel, and the model answers through mModelCallback,
 * whose results reach the view only while attachView has set one. Two pieces of state join the
 * calls: mReading spans one read round from getItemListValues to allItemsComplete, and mWriteItem
 * ties a write's reply back to the item passed to setValue.
 */
package com.draradex.localmode.deye_5408_full.presenter;

import android.content.Context;

import com.draradex.localmode.deye_5408_full.R;
import com.draradex.localmode.deye_5408_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5408_full.bean.item.CatalogEntity;
import com.draradex.localmode.deye_5408_full.contract.IParamsContract;
import com.draradex.localmode.deye_5408_full.model.ParamsModel;

import java.util.List;

/**
 * Drives one parameter item list: loads the catalogs and items, reads the values (one round at a
 * time, with refresh, clicks and the catalog choice locked meanwhile) and writes a new value
 * through the dialog that fits the item.
 */
public class ParamsPresenter {

    private final Context mContext;
    private final ParamsModel mModel;
    private IParamsContract.IViewCallback mView;
    /**
     * True from the start of a read round until the model reports allItemsComplete;
     * getItemListValues calls in between are dropped.
     */
    private boolean mReading;
    /**
     * The item last passed to setValue with a value; write replies are shown against it, so a
     * second write before the first reply makes both replies refer to the second item.
     */
    private BaseItemEntity mWriteItem;

    /**
     * @param context the Activity; the model posts its reads to it
     */
    public ParamsPresenter(Context context) {
        mContext = context;
        // mModelCallback is already set here, since field initializers run before the constructor
        // body whatever their place in the class.
        mModel = new ParamsModel(context, mModelCallback);
    }

    public void attachView(IParamsContract.IViewCallback view) {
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
        if (mView != null) {
            // Paired with showLoading(false) when the model delivers the items.
            mView.showLoading(true);
        }
        mModel.getItemList(catalog);
    }

    /**
     * Reads the values of the items; ignored while a round is still running.
     */
    public void getItemListValues(CatalogEntity catalog, List<BaseItemEntity> itemList) {
        if (mReading) {
            return;
        }
        // Set even when no view is attached, so the guard holds for the whole round; only
        // allItemsComplete clears it.
        mReading = true;
        if (mView != null) {
            mView.onItemListLoading(itemList);
            mView.onRefreshable(false);
            mView.setChangeCategoryEnable(false);
        }
        mModel.getItemListValues(catalog, itemList);
    }

    /**
     * Opens the dialog that edits the item; text and multiple-choice items are not edited.
     */
    public void showDialog(BaseItemEntity item) {
        showDialog(true, item);
    }

    /**
     * Writes the register text of a new value; null means the value was not valid.
     */
    public void setValue(BaseItemEntity item, String value) {
        if (value == null) {
            if (mView != null) {
                mView.onWriteFailed(mContext.getString(R.string.local_deye_5408_input_error));
            }
            return;
        }
        // Kept only for a non-null value; a rejected value leaves the previous write item as it
        // was.
        mWriteItem = item;
        if (mView != null) {
            mView.onWriteLoading(true, item);
        }
        mModel.setValue(item, value);
    }

    private void showDialog(boolean show, BaseItemEntity item) {
        if (mView == null) {
            return;
        }
        // A single-choice item, for example, opens the single-choice dialog; an item of any view
        // type not listed here gets no dialog and no call.
        switch (item.getViewType()) {
            case BaseItemEntity.VIEW_TYPE_NORMAL:
                mView.onInputDialog(show, item);
                break;
            case BaseItemEntity.VIEW_TYPE_SINGLE_CHOICE:
                mView.onSingleChoiceDialog(show, item);
                break;
            case BaseItemEntity.VIEW_TYPE_TIME:
                mView.onTimePicker(show, item);
                break;
            default:
                break;
        }
    }

    private final IParamsContract.IModelCallback mModelCallback = new IParamsContract.IModelCallback() {

        @Override
        public void getResource(List<CatalogEntity> catalogs) {
            if (mView != null) {
                mView.onCatalogList(catalogs);
            }
        }

        @Override
        public void getItemList(List<BaseItemEntity> items) {
            if (mView != null) {
                mView.showLoading(false);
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
            // Cleared before the view check, so a round that ends after detachView still lets the
            // next round start.
            mReading = false;
            if (mView != null) {
                mView.onRefreshable(true);
                mView.setChangeCategoryEnable(true);
            }
        }

        @Override
        public void writeSuccess() {
            if (mView != null) {
                // The dialog is closed only on success; writeFailed leaves it open so the value
                // can be changed and sent again.
                mView.onWriteLoading(false, mWriteItem);
                showDialog(false, mWriteItem);
                mView.onWriteSuccess();
            }
        }

        @Override
        public void writeFailed(String msg) {
            if (mView != null) {
                mView.onWriteLoading(false, mWriteItem);
                mView.onWriteFailed(msg);
            }
        }
    };
}
