/*
 * Pairs the callbacks a parameters model fires into ParamsPresenter with the view calls that
 * presenter makes; the presenter forwards each model result to the view only while one is
 * attached.
 */
package com.draradex.localmode.deye_5408_full.contract;

import com.draradex.localmode.deye_5408_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5408_full.bean.item.CatalogEntity;

import java.util.List;

/**
 * Parameter screens: what the model reports to the presenter, and what the presenter asks of the
 * view.
 */
public interface IParamsContract {

    interface IModelCallback {

        void getResource(List<CatalogEntity> catalogs);

        void getItemList(List<BaseItemEntity> items);

        /**
         * One item whose registers have all been read and parsed.
         */
        void getItemValue(BaseItemEntity item);

        /**
         * Every read of the round has been answered or has failed.
         */
        void allItemsComplete();

        /**
         * ParamsPresenter stops the write loading and closes the dialog of the item last passed to
         * setValue when this arrives.
         */
        void writeSuccess();

        /**
         * The message goes to the view unchanged, and the edit dialog is left open.
         */
        void writeFailed(String msg);
    }

    interface IViewCallback {

        void showLoading(boolean isLoading);

        void onCatalogList(List<CatalogEntity> list);

        void onItemList(List<BaseItemEntity> list);

        /**
         * The items whose values are now being read.
         */
        void onItemListLoading(List<BaseItemEntity> list);

        void onRefreshItem(BaseItemEntity entity);

        void onRefreshable(boolean refreshable);

        void setChangeCategoryEnable(boolean enable);

        /**
         * True opens the input dialog for the item; ParamsPresenter calls it with false to close
         * it after a successful write.
         */
        void onInputDialog(boolean enable, BaseItemEntity entity);

        void onSingleChoiceDialog(boolean enable, BaseItemEntity entity);

        void onTimePicker(boolean enable, BaseItemEntity entity);

        void onWriteLoading(boolean load, BaseItemEntity entity);

        void onWriteSuccess();

        void onWriteFailed(String msg);
    }
}
