/*
 * Shows the parameter items of one catalog in a swipe-refreshable list and lets the user edit them
 * through dialogs. The catalog comes from the fragment arguments. ParamsPresenter loads the item
 * definitions, then their values, and reports back through mViewCallback, which updates the
 * adapter, the loading views and the refresh state. A click on a row goes to the presenter, which
 * calls back to open a text input, a single-choice list or a time picker. Confirming turns the
 * entry into a hex string through the item and hands it to mPresenter.setValue, and a successful
 * write reloads the list so the shown values are read again.
 */
package com.draradex.localmode.deye_charge_full.view.params;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.draradex.localmode.deye_charge_full.R;
import com.draradex.localmode.deye_charge_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_charge_full.bean.item.CatalogEntity;
import com.draradex.localmode.deye_charge_full.bean.item.SellingModeTimeItem;
import com.draradex.localmode.deye_charge_full.bean.item.WorkPointItem;
import com.draradex.localmode.deye_charge_full.contract.IChangeCategoryListener;
import com.draradex.localmode.deye_charge_full.contract.IParamsContract;
import com.draradex.localmode.deye_charge_full.databinding.LocalDyChargeFragmentItemListBinding;
import com.draradex.localmode.deye_charge_full.presenter.ParamsPresenter;
import com.draradex.localmode.deye_charge_full.view.adapter.ItemListAdapter;
import com.draradex.localmode.deye_charge_full.view.base.AbsBaseAdapter;
import com.draradex.localmode.deye_charge_full.view.base.AbsBaseFragment;
import com.draradex.localmode.deye_charge_full.widget.InputDialog;
import com.draradex.localmode.deye_charge_full.widget.SingleChoiceDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ParamsItemListFragment extends AbsBaseFragment<LocalDyChargeFragmentItemListBinding> {

    /**
     * Bundle key under which the caller must store the CatalogEntity as a Serializable;
     * getArgumentData reads it back with this key.
     */
    public static final String ARGUMENT_KEY = "catalog";

    private ParamsPresenter mPresenter;
    private ItemListAdapter mItemListAdapter;
    /**
     * Stays null when the fragment has no arguments, and is then passed to the presenter as null.
     */
    private CatalogEntity mCatalog;

    private InputDialog mInputDialog;
    private SingleChoiceDialog mSingleChoiceDialog;
    private TimePickerView mTimePickerView;

    @Override
    protected LocalDyChargeFragmentItemListBinding bindingView(LayoutInflater inflater, ViewGroup parent) {
        return LocalDyChargeFragmentItemListBinding.inflate(inflater, parent, false);
    }

    /**
     * Used without a null check in setChangeCategoryEnable, so it must be set before the presenter
     * calls that method.
     */
    private IChangeCategoryListener mChangeCategoryListener;

    public void setChangeCategoryListener(IChangeCategoryListener changeCategoryListener) {
        mChangeCategoryListener = changeCategoryListener;
    }

    @Override
    protected void getArgumentData() {
        super.getArgumentData();
        Bundle args = getArguments();
        if (args != null) {
            // The cast assumes the value stored under ARGUMENT_KEY is a CatalogEntity; any other
            // Serializable type throws ClassCastException here.
            mCatalog = (CatalogEntity) args.getSerializable(ARGUMENT_KEY);
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        getBindingView().lyRefresh.setColorSchemeColors(getResources().getColor(R.color.local_deye_charge_theme));
        getBindingView().lvItemList.setLayoutManager(new LinearLayoutManager(getContext()));
        // initListener registers the click listener on this adapter, so the adapter must exist
        // before initListener runs.
        mItemListAdapter = new ItemListAdapter();
        getBindingView().lvItemList.setAdapter(mItemListAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        getBindingView().lyRefresh.setOnRefreshListener(mOnRefreshListener);
        mItemListAdapter.setOnItemClickListener(mItemClickListener);
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        mPresenter = new ParamsPresenter(getContext());
        mPresenter.attachView(mViewCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading happens only when the parent fragment is shown and not hidden, so a page kept in
        // the background does not start reading its catalog on resume.
        getBindingView().getRoot().requestLayout();
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && !parentFragment.isHidden() && parentFragment.isVisible()) {
            getItemList();
        }
    }

    private void getItemList() {
        mPresenter.getItemList(mCatalog);
    }

    /**
     * Sends the adapter's current rows to the presenter so it can fill in their values; an empty
     * adapter gives the presenter an empty list to read.
     */
    private void getItemListValues() {
        mPresenter.getItemListValues(mCatalog, mItemListAdapter.getDatas());
    }

    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = () -> {
        // The swipe spinner is stopped at once; progress is shown through showLoading and
        // pbLoading instead.
        getBindingView().lyRefresh.setRefreshing(false);
        getItemList();
    };

    private final AbsBaseAdapter.OnItemClickListener mItemClickListener = new AbsBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            // The presenter picks the kind of editor from the clicked item and answers through one
            // of the dialog callbacks below.
            mPresenter.showDialog(mItemListAdapter.getData(pos));
        }
    };

    private final IParamsContract.IViewCallback mViewCallback = new IParamsContract.IViewCallback() {
        @Override
        public void showLoading(boolean show) {
            // The progress view and the list swap visibility, so the list is hidden while loading
            // runs.
            getBindingView().pbLoading.getRoot().setVisibility(show ? View.VISIBLE : View.GONE);
            getBindingView().lvItemList.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onCatalogList(List<CatalogEntity> catalogList) {
            // no-op.
        }

        @Override
        public void onItemList(List<BaseItemEntity> list) {
            // The rows must be in the adapter before getItemListValues runs, because that call
            // reads them back through getDatas().
            mItemListAdapter.setDatas(list);
            getItemListValues();
        }

        @Override
        public void onItemListLoading(List<BaseItemEntity> list) {
            mItemListAdapter.setDatas(list);
            // Rows are shown but stay unclickable until onRefreshable(true) turns clicks back on.
            mItemListAdapter.setItemClickable(false);
        }

        @Override
        public void onRefreshItem(BaseItemEntity item) {
            // item.getIndex() is used as the adapter position, and the item is passed as the
            // change payload so only that row is redrawn.
            mItemListAdapter.notifyItemChanged(item.getIndex(), item);
        }

        @Override
        public void onRefreshable(boolean refreshable) {
            // One flag controls both swipe-to-refresh and row clicks, so the user can neither
            // reload nor edit while the presenter holds them off.
            getBindingView().lyRefresh.setEnabled(refreshable);
            mItemListAdapter.setItemClickable(refreshable);
        }

        @Override
        public void setChangeCategoryEnable(boolean enable) {
            mChangeCategoryListener.onChangeCategoryEnable(enable);
        }

        @Override
        public void onInputDialog(boolean show, BaseItemEntity item) {
            if (show) {
                // Each show builds a new dialog and overwrites the field, so a later hide call
                // dismisses only the most recent one.
                mInputDialog = new InputDialog(getContext(), item);
                mInputDialog.setOnConfirmClickListener(v -> {
                    // The item converts the typed text to the hex form that setValue writes.
                    String value = item.getHexFromInputValue(mInputDialog.getInputValue());
                    mPresenter.setValue(item, value);
                });
                mInputDialog.show();
            } else {
                if (mInputDialog != null) {
                    mInputDialog.dismiss();
                }
            }
        }

        @Override
        public void onSingleChoiceDialog(boolean show, BaseItemEntity item) {
            if (show) {
                mSingleChoiceDialog = new SingleChoiceDialog(getContext(), item);
                mSingleChoiceDialog.setSingleChoiceListener(choice -> {
                    String value = item.getHexFromSingleChoiceValue(choice);
                    mPresenter.setValue(item, value);
                });
                mSingleChoiceDialog.show();
                // The item's current choice index is passed to the dialog after show() as its
                // starting selection.
                mSingleChoiceDialog.setDefault(item.getSingleChoiceKeyIndex());
            } else {
                if (mSingleChoiceDialog != null) {
                    mSingleChoiceDialog.dismiss();
                }
            }
        }

        @Override
        public void onTimePicker(boolean show, BaseItemEntity item) {
            if (show) {
                if (item instanceof WorkPointItem) {
                    // Work points are picked from two wheels: hours 0 to 23, and minutes in steps
                    // of five, the same minute list for every hour.
                    WorkPointItem workPointItem = (WorkPointItem) item;
                    // time points.
                    List<Integer> options1Items = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23);
                    List<Integer> minutes = Arrays.asList(0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55);
                    List<List<Integer>> options2Items = new ArrayList<>();
                    for (int i = 0; i < options1Items.size(); i++) {
                        options2Items.add(minutes);
                    }
                    // time picker view.
                    OptionsPickerView pickerView = new OptionsPickerView.Builder(getContext(),
                            new OptionsPickerView.OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int option1, int option2, int option3, View v) {
                                    // Guards against wheel indexes past the end of either list
                                    // before they are used in get().
                                    if (option1 < options1Items.size() && option2 < minutes.size()) {
                                        int hour = options1Items.get(option1);
                                        // Every hour shares the same minute list, so this is the
                                        // same as minutes.get(option2); for example, option1 = 8
                                        // and option2 = 6 give 08:30.
                                        int minute = options2Items.get(option1).get(option2);
                                        String value = workPointItem.getHexFromTime(hour, minute);
                                        mPresenter.setValue(workPointItem, value);
                                    }
                                }
                            })
                            .setTextColorCenter(getResources().getColor(R.color.local_deye_charge_theme))
                            .setTextColorOut(getResources().getColor(R.color.local_deye_charge_text_default))
                            .setLineSpacingMultiplier(4.0f)
                            .setCancelText(getString(R.string.local_deye_charge_cancel))
                            .setCancelColor(getResources().getColor(R.color.local_deye_charge_text_default))
                            .setSubmitText(getString(R.string.local_deye_charge_confirm))
                            .setSubmitColor(getResources().getColor(R.color.local_deye_charge_theme))
                            .setOutSideCancelable(false)
                            .build();
                    // The second wheel is linked to the first, which is why options2Items holds
                    // one minute list per hour.
                    pickerView.setPicker(options1Items, options2Items);
                    // init time.
                    if (item.getViewValues() == null || item.getViewValues().isEmpty()) {
                        pickerView.show();
                        return;
                    }
                    // The first view value is parsed as "HH:mm"; for example "07:45" splits into
                    // hour 7 and minute 45, which select hour index 7 and minute index 9.
                    String viewData = item.getViewValues().get(0);
                    String[] time = viewData.split(":");
                    int hour = Integer.parseInt(time[0]);
                    int minute = Integer.parseInt(time[1]);
                    int initHour = options1Items.indexOf(hour);
                    int initMinute = minutes.indexOf(minute);
                    // A value off the five-minute grid, such as "07:32", gives indexOf -1 for the
                    // minute, and the picker then opens without a preset selection.
                    if (initHour != -1 && initMinute != -1) {
                        pickerView.setSelectOptions(initHour, initMinute);
                    }
                    pickerView.show();
                } else {
                    // full date and time, or only hours and minutes for a selling mode time.
                    TimePickerView.Builder builder = new TimePickerView.Builder(getContext(),
                            (date, v) -> mPresenter.setValue(item, item.getHexFromTimeValue(date)));
                    // Selling-mode times show only hours and minutes; every other time item gets
                    // year, month, day, hour and minute wheels.
                    boolean isFullDate = !SellingModeTimeItem.isSellingModeTime(item);
                    builder.setType(isFullDate ? TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN : TimePickerView.Type.HOURS_MINS);
                    // The labels go after year, month, day, hour, minute and second in that order,
                    // so full dates read like 2024-05-01 08:30 and hour-minute times like 08:30.
                    builder.setLabel(isFullDate ? "-" : "", isFullDate ? "-" : "",
                            "", ":", "", "");
                    builder.isCenterLabel(true)
                            .setDividerColor(getResources().getColor(R.color.local_deye_charge_bg_divider))
                            .setTextColorCenter(getResources().getColor(R.color.local_deye_charge_theme))
                            .setTextColorOut(getResources().getColor(R.color.local_deye_charge_text_default))
                            .setContentSize(14)
                            .setDate(Calendar.getInstance())
                            .setLineSpacingMultiplier(4.0f)
                            .setCancelText(getString(R.string.local_deye_charge_cancel))
                            .setCancelColor(getResources().getColor(R.color.local_deye_charge_text_default))
                            .setSubmitText(getString(R.string.local_deye_charge_confirm))
                            .setSubmitColor(getResources().getColor(R.color.local_deye_charge_theme))
                            .setOutSideCancelable(false);
                    // Only this picker is kept in a field; the work-point options picker above is
                    // local, so the hide path below reaches only pickers built in this branch.
                    mTimePickerView = builder.build();
                    mTimePickerView.show();
                }
            } else {
                if (mTimePickerView != null) {
                    mTimePickerView.dismiss();
                }
            }
        }

        @Override
        public void onWriteLoading(boolean show, BaseItemEntity item) {
            // One overlay covers the whole list during a write; the item argument is not used.
            getBindingView().lyLoading.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onWriteSuccess() {
            Toast.makeText(getContext(), R.string.local_deye_charge_write_success, Toast.LENGTH_SHORT).show();
            // Reloading after a write re-reads the definitions and then, through onItemList, the
            // values, so the list shows the value as read back.
            getItemList();
        }

        @Override
        public void onWriteFailed(String message) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onDestroyView() {
        // The presenter is detached before the view goes away so that its later callbacks no
        // longer reach this fragment's views.
        mPresenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Re-reads only the values of the rows already in the adapter, without loading the item
        // definitions again.
        getItemListValues();
    }

}
