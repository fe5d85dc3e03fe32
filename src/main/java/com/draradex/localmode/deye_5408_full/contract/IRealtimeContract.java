/*
 * Pairs the callbacks a realtime model fires into RealtimePresenter with the view calls that
 * presenter makes; unlike the parameters contract it has no loading, dialog or write calls, since
 * this screen only reads.
 */
package com.draradex.localmode.deye_5408_full.contract;

import com.draradex.localmode.deye_5408_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5408_full.bean.item.CatalogEntity;

import java.util.List;

/**
 * Realtime screen: what the model reports to the presenter, and what the presenter asks of the
 * view.
 */
public interface IRealtimeContract {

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
    }

    interface IViewCallback {

        void onCatalogList(List<CatalogEntity> list);

        void onItemList(List<BaseItemEntity> list);

        /**
         * Called once per item as its values arrive, so rows fill in one by one during a round.
         */
        void onRefreshItem(BaseItemEntity entity);

        /**
         * False while values are being read.
         */
        void onRefreshable(boolean refreshable);
    }
}
