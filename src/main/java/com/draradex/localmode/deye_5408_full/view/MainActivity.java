/*
 * Runs the 5408 local-mode screen. It stores the intent's serial number, release flag and channel
 * in the GlobalConfig singleton, copies the serial number into DeviceEntity, and connects over BLE
 * when that channel is BLE. Two tab fragments, realtime and params, share one container and are
 * switched by hiding and showing them. The refresh icon calls onUpdate on the fragment being
 * shown, and both back paths go through the exit dialog. A lost BLE connection finishes the
 * screen, and onDestroy then disconnects and may release the BLE helper. AbsBaseActivity calls the
 * hooks in the order getIntentData, initWidget, initListener, initData, so the fragments exist
 * only after initData.
 */
package com.draradex.localmode.deye_5408_full.view;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.draradex.basecomponent.fragment.AbstractFragment;
import com.draradex.localmode.deye_5408_full.R;
import com.draradex.localmode.deye_5408_full.bean.DeviceEntity;
import com.draradex.localmode.deye_5408_full.config.GlobalConfig;
import com.draradex.localmode.deye_5408_full.databinding.LocalDy5408ActivityMainBinding;
import com.draradex.localmode.deye_5408_full.view.adapter.TabAdapter;
import com.draradex.localmode.deye_5408_full.view.base.AbsBaseActivity;
import com.draradex.localmode.deye_5408_full.view.params.ParamsFragment;
import com.draradex.localmode.deye_5408_full.view.realtime.RealtimeFragment;
import com.draradex.localmode.deye_5408_full.widget.ExitDialog;
import com.draradex.localmodelibraryble.helper.BleHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Local mode of the 5408 logger: the realtime and params tabs of the logger whose serial number
 * the intent carries as "deviceSN", over the channel it carries as "communicateChannel".
 */
public class MainActivity extends AbsBaseActivity<LocalDy5408ActivityMainBinding> {

    /**
     * Both fragments are created once and kept, so switching tabs only hides and shows them and
     * each keeps its state.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private TabAdapter mTabAdapter;
    /**
     * Index of the fragment being shown; it starts at 0, matching loadFragment(0) and TabAdapter's
     * default selection.
     */
    private int mFragmentPosition;
    /**
     * The last exit dialog created, kept so that a second back press while it is showing does not
     * stack another one.
     */
    private ExitDialog exitDialog;

    @Override
    protected LocalDy5408ActivityMainBinding bindingView() {
        return LocalDy5408ActivityMainBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        if (getIntent() != null) {
            GlobalConfig.getInstance().setDeviceName(getIntent().getStringExtra("deviceSN"));
            // Defaults to true when the extra is absent, so onDestroy releases the BLE helper
            // unless the caller passes false.
            GlobalConfig.getInstance().setNeedRelease(getIntent().getBooleanExtra("isNeedRelease", true));
            GlobalConfig.getInstance().setCommunicateChannel(getIntent().getStringExtra("communicateChannel"));
            // Checked only after the channel has been stored in GlobalConfig.
            if (GlobalConfig.getInstance().isBLE()) {
                initBLE();
            }
        }
        // Runs even without an intent, copying whatever serial number GlobalConfig already holds.
        DeviceEntity.getInstance().setDeviceSN(GlobalConfig.getInstance().getDeviceName());
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        String deviceSn = GlobalConfig.getInstance().getDeviceName();
        // A null serial number is shown as an empty string instead of the text "null".
        getBindingView().tvSn.setText(getString(R.string.local_deye_5408_sn_title, deviceSn == null ? "" : deviceSn));
        mTabAdapter = new TabAdapter();
        // Two columns, so the two tab titles sit side by side in one row.
        getBindingView().lvTablist.setLayoutManager(new GridLayoutManager(getContext(), 2));
        getBindingView().lvTablist.setAdapter(mTabAdapter);
        mTabAdapter.setDatas(Arrays.asList(getString(R.string.local_deye_5408_tab_realtime), getString(R.string.local_deye_5408_tab_params)));
    }

    @Override
    protected void initListener() {
        super.initListener();
        getBindingView().ivBack.setOnClickListener(mOnClickListener);
        getBindingView().ivRefresh.setOnClickListener(mOnClickListener);
        // The position is the tapped row; setTab ignores a tap on the tab already shown.
        mTabAdapter.setOnItemClickListener((view, position) -> setTab(position));
    }

    @Override
    protected void initData() {
        super.initData();
        // In the order of the tabs.
        fragments.add(new RealtimeFragment());
        fragments.add(new ParamsFragment());
        // Because mFragmentPosition is 0, this one transaction hides, adds and then shows the
        // realtime fragment.
        loadFragment(0);
    }

    public void showExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        exitDialog = new ExitDialog(getContext());
        // Confirm closes the dialog and then the activity; cancel closes only the dialog.
        exitDialog.setOnConfirmClickListener(view -> {
            exitDialog.dismiss();
            finish();
        });
        exitDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The screen closes only through the exit dialog.
            showExitDialog();
            // The key is not passed to super, so the default back action does not run here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setTab(int fragmentPosition) {
        // Tapping the tab already shown does nothing, so the fragment is not loaded again.
        if (mFragmentPosition == fragmentPosition) {
            return;
        }
        mTabAdapter.setSelectPosition(fragmentPosition);
        loadFragment(fragmentPosition);
        // Updated only after loadFragment, which needs the old index to hide the fragment being
        // left; e.g. going from 0 to 1 hides fragment 0, adds fragment 1 on the first visit, then
        // shows it.
        mFragmentPosition = fragmentPosition;
    }

    private void loadFragment(int fragmentPosition) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments.get(mFragmentPosition));
        // Each fragment is added to lyContent only once; later visits just show it, keeping its
        // views and presenter.
        if (!fragments.get(fragmentPosition).isAdded()) {
            transaction.add(R.id.lyContent, fragments.get(fragmentPosition));
        }
        transaction.show(fragments.get(fragmentPosition));
        // commit schedules the transaction on the main thread; it runs after this method returns,
        // not inside it.
        transaction.commit();
    }

    private final View.OnClickListener mOnClickListener = v -> {
        // One listener serves both icons, told apart by view id. Refresh calls onUpdate on the
        // fragment being shown; both fragments extend AbsBaseFragment and so AbstractFragment,
        // which makes the cast hold.
        int id = v.getId();
        if (id == R.id.ivBack) {
            showExitDialog();
        } else if (id == R.id.ivRefresh) {
            ((AbstractFragment) fragments.get(mFragmentPosition)).onUpdate();
        }
    };

    @Override
    public void onDisconnect(BleDevice bleDevice) {
        super.onDisconnect(bleDevice);
        // A lost BLE connection ends the screen, and onDestroy then tears down the connection.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Every BLE device is disconnected on a BLE channel; release runs only when isNeedRelease
        // is set, which defaults to true from the intent.
        if (GlobalConfig.getInstance().isBLE()) {
            BleHelper.getInstance().disconnectAllDevice();
            if (GlobalConfig.getInstance().isNeedRelease()) {
                BleHelper.getInstance().release();
            }
        }
        // AbsBaseActivity's onDestroy also removes the disconnect listener.
        super.onDestroy();
    }
}
