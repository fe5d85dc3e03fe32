/*
 * Shows the parameter items of one catalog in a pull-to-refresh list and lets the user edit them
 * through dialogs and pickers. The catalog comes from the fragment arguments, and a
 * ParamsPresenter does the work and reports back through mViewCallback. Loading happens in two
 * steps: the presenter first delivers the item list through onItemList, which then asks for the
 * values of those same items. Tapping an item asks the presenter to show an editor, and the
 * presenter answers by calling one of the dialog callbacks. Each editor turns the user's choice
 * into a hex string through the entity and passes it to setValue, and a successful write reloads
 * the list.
 */
package com.draradex.localmode.deye_5408_full.view.params;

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
import com.draradex.localmode.deye_5408_full.R;
import com.draradex.localmode.deye_5408_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5408_full.bean.item.CatalogEntity;
import com.draradex.localmode.deye_5408_full.bean.item.SellingModeTimeItem;
import com.draradex.localmode.deye_5408_full.bean.item.WorkPointItem;
import com.draradex.localmode.deye_5408_full.contract.IChangeCategoryListener;
import com.draradex.localmode.deye_5408_full.contract.IParamsContract;
import com.draradex.localmode.deye_5408_full.databinding.LocalDy5408FragmentItemListBinding;
import com.draradex.localmode.deye_5408_full.presenter.ParamsPresenter;
import com.draradex.localmode.deye_5408_full.view.adapter.ItemListAdapter;
import com.draradex.localmode.deye_5408_full.view.base.AbsBaseAdapter;
import com.draradex.localmode.deye_5408_full.view.base.AbsBaseFragment;
import com.draradex.localmode.deye_5408_full.widget.InputDialog;
import com.draradex.localmode.deye_5408_full.widget.SingleChoiceDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The generic argument is the view-binding class that bindingView inflates, so getBindingView
 * returns that type.
 */
public class ParamsItemListFragment extends AbsBaseFragment<LocalDy5408FragmentItemListBinding> {

    /**
     * Callers must put a Serializable CatalogEntity under this key, because getArgumentData reads
     * it back with this key.
     */
    public static final String ARGUMENT_KEY = "catalog";

    /**
     * Stays null when the fragment has no arguments, and it is passed to the presenter unchanged
     * either way.
     */
    private CatalogEntity mCatalog;

    private ParamsPresenter mPresenter;

    /**
     * setChangeCategoryEnable calls this with no null check, so it must be set before the
     * presenter can call that callback.
     */
    private IChangeCategoryListener mChangeCategoryListener;

    public void setChangeCategoryListener(IChangeCategoryListener changeCategoryListener) {
        mChangeCategoryListener = changeCategoryListener;
    }

    @Override
    protected LocalDy5408FragmentItemListBinding bindingView(LayoutInflater inflater,
                                                             ViewGroup container) {
        return LocalDy5408FragmentItemListBinding.inflate(inflater, container, false);
    }

    @Override
    protected void getArgumentData() {
        super.getArgumentData();
        // getArguments returns null when none were set, so mCatalog is left null in that case.
        Bundle bd = getArguments();
        if (bd != null) {
            mCatalog = (CatalogEntity) bd.getSerializable(ARGUMENT_KEY);
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        getBindingView().lyRefresh.setColorSchemeColors(getResources().getColor(R.color.local_deye_5408_theme));
        getBindingView().lvItemList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created here, and initListener and every view callback use it, so
        // initListener must run after this.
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
        // The callback is detached again in onDestroyView, which pairs each attach with one
        // detach.
        mPresenter.attachView(mViewCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        getBindingView().getRoot().requestLayout();

        //  此时为已选中状态的Fragment
        Fragment parentFragment = getParentFragment();
        // Only a fragment whose parent is currently shown reloads on resume, so hidden or
        // not-yet-visible pages do not request their lists.
        if (parentFragment != null && !parentFragment.isHidden() && parentFragment.isVisible()) {
            getItemList();
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // 只更新item的值，不需要更新item数量
        getItemListValues();
    }

    /**
     * 获取item列表（name、note、值）
     */
    private void getItemList() {
        mPresenter.getItemList(mCatalog);
    }

    /**
     * 获取item列表的值
     */
    private void getItemListValues() {
        // Passes the adapter's current items so the presenter fills values into the rows already
        // shown.
        mPresenter.getItemListValues(mCatalog, mItemListAdapter.getDatas());
    }

    private ItemListAdapter mItemListAdapter;

    private InputDialog mInputDialog;

    private SingleChoiceDialog mSingleChoiceDialog;

    private TimePickerView mTimePickerView;

    /**
     * The swipe spinner is cleared at once, and any further progress display comes from the
     * presenter's showLoading callback.
     */
    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = () -> {
        getBindingView().lyRefresh.setRefreshing(false);
        getItemList();
    };

    /**
     * 点击item
     */
    private final AbsBaseAdapter.OnItemClickListener mItemClickListener = new AbsBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The presenter picks the editor for this entity and opens it through one of the
            // dialog callbacks below.
            BaseItemEntity entity = mItemListAdapter.getData(position);
            mPresenter.showDialog(entity);
        }
    };

    /**
     * Presenter的视图回调
     */
    private final IParamsContract.IViewCallback mViewCallback = new IParamsContract.IViewCallback() {

        @Override
        public void showLoading(boolean isLoading) {
            // The progress view and the list are shown in turn, so exactly one of them is visible
            // at a time.
            getBindingView().pbLoading.getRoot().setVisibility(isLoading ? View.VISIBLE : View.GONE);
            getBindingView().lvItemList.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onCatalogList(List<CatalogEntity> list) {

        }

        @Override
        public void onItemList(List<BaseItemEntity> list) {
            // The first step of the two-step load: show the names, then ask for the values of
            // these same items.
            mItemListAdapter.setDatasPreserveScroll(list);
            getItemListValues();
        }

        @Override
        public void onItemListLoading(List<BaseItemEntity> list) {
            // Rows can be shown while values are still loading, but taps stay off until
            // onRefreshable(true) turns them back on.
            mItemListAdapter.setDatasPreserveScroll(list);
            mItemListAdapter.setItemClickable(false);
        }

        @Override
        public void onRefreshItem(BaseItemEntity entity) {
            // Uses the entity's own index as the adapter position, so getIndex must match the
            // item's row for the right row to redraw.
            mItemListAdapter.notifyItemChanged(entity.getIndex(), entity);
        }

        @Override
        public void onRefreshable(boolean refreshable) {
            getBindingView().lyRefresh.setEnabled(refreshable);
            mItemListAdapter.setItemClickable(refreshable);
        }

        @Override
        public void setChangeCategoryEnable(boolean enable) {
            mChangeCategoryListener.onChangeCategoryEnable(enable);
        }

        @Override
        public void onInputDialog(boolean enable, BaseItemEntity entity) {
            if (enable) {
                // A new dialog is built for each edit, and the field keeps the latest one so that
                // a later call with enable false can dismiss it.
                mInputDialog = new InputDialog(getContext(), entity);
                mInputDialog.setOnConfirmClickListener(v -> {
                    //  点击确认后
                    String value = entity.getHexFromInputValue(mInputDialog.getInputValue());
                    mPresenter.setValue(entity, value);
                });
                mInputDialog.show();
            } else {
                if (mInputDialog != null) {
                    mInputDialog.dismiss();
                }
            }
        }

        @Override
        public void onSingleChoiceDialog(boolean enable, BaseItemEntity entity) {
            if (enable) {
                mSingleChoiceDialog = new SingleChoiceDialog(getContext(), entity);
                mSingleChoiceDialog.setSingleChoiceListener(singleChoiceValue -> {
                    String value = entity.getHexFromSingleChoiceValue(singleChoiceValue);
                    mPresenter.setValue(entity, value);
                });
                mSingleChoiceDialog.show();
                // The default choice is applied after show(), using the index the entity reports
                // for its current value.
                int singleChoiceKeyIndex = entity.getSingleChoiceKeyIndex();
                mSingleChoiceDialog.setDefault(singleChoiceKeyIndex);
            } else {
                if (mSingleChoiceDialog != null) {
                    mSingleChoiceDialog.dismiss();
                }
            }
        }

        @Override
        public void onTimePicker(boolean enable, BaseItemEntity entity) {
            if (enable) {
                if (entity instanceof WorkPointItem) {
                    //  打开 小时 和 分钟 二级列表
                    WorkPointItem item = (WorkPointItem) entity;
                    // The picker offers hours 0 to 23 and minutes in 5-minute steps, 12 values
                    // from 0 to 55.
                    List<Integer> options1Items = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23);
                    List<Integer> options2Items = Arrays.asList(0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55);
                    // The second column needs one list per hour, so the same minute list is added
                    // 24 times.
                    List<List<Integer>> minuteLists = new ArrayList<>();
                    for (int i = 0; i < options1Items.size(); i++) {
                        minuteLists.add(options2Items);
                    }

                    OptionsPickerView pv = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            // Indices outside the lists are ignored and nothing is written.
                            if (options1 >= options1Items.size() || options2 >= options2Items.size()) {
                                return;
                            }

                            int hour = options1Items.get(options1);
                            // For example, options1 8 and options2 6 give hour 8 and minute 30,
                            // which getHexFromTime encodes for writing.
                            int mins = minuteLists.get(options1).get(options2);
                            mPresenter.setValue(item, item.getHexFromTime(hour, mins));
                        }
                    })
                            .setTextColorCenter(getResources().getColor(R.color.local_deye_5408_theme))
                            .setTextColorOut(getResources().getColor(R.color.local_deye_5408_text_default))
                            .setLineSpacingMultiplier(4)
                            .setCancelText(getString(R.string.local_deye_5408_cancel))
                            .setCancelColor(getResources().getColor(R.color.local_deye_5408_text_default))
                            .setSubmitText(getString(R.string.local_deye_5408_confirm))
                            .setSubmitColor(getResources().getColor(R.color.local_deye_5408_theme))
                            .setOutSideCancelable(false)
                            .build();

                    pv.setPicker(options1Items, minuteLists);

                    //  设置已选中的时间
                    if (!(entity.getViewValues() == null || entity.getViewValues().isEmpty())) {
                        String value = entity.getViewValues().get(0);
                        String[] split = value.split(":");
                        int hour = Integer.parseInt(split[0]);
                        int minute = Integer.parseInt(split[1]);

                        int hIndex = options1Items.indexOf(hour);
                        int mIndex = options2Items.indexOf(minute);
                        if (hIndex != -1 && mIndex != -1) {
                            pv.setSelectOptions(hIndex, mIndex);
                        }
                    }

                    pv.show();

                } else {
                    //  打开时间选择器
                    TimePickerView.Builder builder = new TimePickerView.Builder(getContext(), (date, v) -> {
                        //  获取当前选中的日期
                        mPresenter.setValue(entity, entity.getHexFromTimeValue(date));
                    });

                    //  设置日期样式
                    boolean isFullDate = !SellingModeTimeItem.isSellingModeTime(entity);
                    builder.setType(isFullDate ? TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN : TimePickerView.Type.HOURS_MINS);
                    // Labels go after year, month, day, hour, minute and second: "-" after year
                    // and month only for full dates, and ":" after the hour in both styles.
                    builder.setLabel(isFullDate ? "-" : "", isFullDate ? "-" : "", "", ":", "", "");
                    builder.isCenterLabel(true)
                            .setDividerColor(getResources().getColor(R.color.local_deye_5408_bg_divider))
                            .setTextColorCenter(getResources().getColor(R.color.local_deye_5408_theme))
                            .setTextColorOut(getResources().getColor(R.color.local_deye_5408_text_default))
                            .setContentSize(14)
                            .setDate(Calendar.getInstance())
                            .setLineSpacingMultiplier(4)
                            .setCancelText(getString(R.string.local_deye_5408_cancel))
                            .setCancelColor(getResources().getColor(R.color.local_deye_5408_text_default))
                            .setSubmitText(getString(R.string.local_deye_5408_confirm))
                            .setSubmitColor(getResources().getColor(R.color.local_deye_5408_theme))
                            .setOutSideCancelable(false);


                    // The picker is kept in a field so that a later call with enable false can
                    // dismiss it.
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
        public void onWriteLoading(boolean load, BaseItemEntity entity) {
            // The overlay covers the list while a write is in progress.
            getBindingView().lyLoading.setVisibility(load ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onWriteSuccess() {
            //  保存成功，再次请求列表
            Toast.makeText(getContext(), R.string.local_deye_5408_write_success, Toast.LENGTH_SHORT).show();
            // After a write succeeds, the whole list is requested again so the rows show the
            // values read back.
            getItemList();
        }

        @Override
        public void onWriteFailed(String msg) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }

    };

    @Override
    public void onDestroyView() {
        // Detaching before super.onDestroyView stops the presenter from calling back into the
        // binding after this point.
        mPresenter.detachView();
        super.onDestroyView();
    }

}
