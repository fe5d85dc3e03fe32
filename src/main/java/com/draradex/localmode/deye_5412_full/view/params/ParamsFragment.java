/*
 * Params tab: lists the whole params catalog. A row tap opens a single-choice dialog of that
 * item's options with the current one checked. The chosen option's key becomes register text and
 * the model writes it. The callback then shows a success or failure toast and reads all values
 * again.
 */
package com.draradex.localmode.deye_5412_full.view.params;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.draradex.localmode.deye_5412_full.R;
import com.draradex.localmode.deye_5412_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5412_full.bean.item.OptionRangeEntity;
import com.draradex.localmode.deye_5412_full.model.ItemsModel;
import com.draradex.localmode.deye_5412_full.view.base.AbsItemListFragment;

import java.util.List;

/**
 * Tab of the params: tapping an item whose value was read lists its options; the one chosen is
 * written to the logger, and the values are read again.
 */
public class ParamsFragment extends AbsItemListFragment {

    @Override
    protected List<BaseItemEntity> getItems() {
        return ItemsModel.getItems(requireContext(), ItemsModel.PARAMS_FILE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after super so the adapter already holds its rows; the position indexes mItems,
        // which holds the same rows in the same order.
        mItemListAdapter.setOnItemClickListener((itemView, position) -> showSingleChoiceDialog(mItems.get(position)));
    }

    private void showSingleChoiceDialog(BaseItemEntity item) {
        // An item with no shown value, because there was no reply yet or a read failed, opens
        // nothing.
        if (item.getViewValues().isEmpty()) {
            return;
        }
        List<OptionRangeEntity> options = item.getOptionRanges();
        String[] values = new String[options.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = options.get(i).getValue();
        }
        // The application context outlives the fragment, so the toast can still be shown if the
        // write answers after the tab is gone.
        Context appContext = requireContext().getApplicationContext();
        new AlertDialog.Builder(requireContext())
                .setTitle(item.getItemTitle())
                .setSingleChoiceItems(values, item.getSingleChoiceKeyIndex(), (dialog, which) -> {
                    dialog.dismiss();
                    mModel.setValue(item, item.getHexFromSingleChoiceValue(options.get(which)), written -> {
                        Toast.makeText(appContext, written ? R.string.local_deye_5412_write_success
                                : R.string.local_deye_5412_write_failed, Toast.LENGTH_SHORT).show();
                        // Reads the whole list again, whether or not the write succeeded, so the
                        // row shows what the logger now holds.
                        onUpdate();
                    });
                })
                .setNegativeButton(R.string.local_deye_5412_cancel, null)
                .show();
    }
}
