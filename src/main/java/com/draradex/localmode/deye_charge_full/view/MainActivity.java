/*
 * Hosts the charger logger's parameter screen. On creation it copies the serial number, channel
 * and release flag from the intent into the shared GlobalConfig, connects over BLE when that
 * channel is chosen, shows the serial number and adds a ParamsFragment that reads everything else.
 * The refresh button asks that fragment to read again, and both the back key and the back arrow go
 * through an exit dialog. A lost BLE connection ends the screen; destroying it drops all BLE
 * devices and, unless the intent said not to, also releases the BLE helper.
 */
package com.draradex.localmode.deye_charge_full.view;

import android.view.KeyEvent;
import android.view.View;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.draradex.localmode.deye_charge_full.R;
import com.draradex.localmode.deye_charge_full.bean.DeviceEntity;
import com.draradex.localmode.deye_charge_full.config.GlobalConfig;
import com.draradex.localmode.deye_charge_full.databinding.LocalDyChargeActivityMainBinding;
import com.draradex.localmode.deye_charge_full.view.base.AbsBaseActivity;
import com.draradex.localmode.deye_charge_full.view.params.ParamsFragment;
import com.draradex.localmode.deye_charge_full.widget.ExitDialog;
import com.draradex.localmodelibraryble.helper.BleHelper;

/**
 * Local mode of the charger logger (5429): the params of the logger whose serial number the
 * intent carries as "deviceSN", over the channel it carries as "communicateChannel".
 */
public class MainActivity extends AbsBaseActivity<LocalDyChargeActivityMainBinding> {

    private ParamsFragment mParamsFragment;
    private ExitDialog exitDialog;

    @Override
    protected LocalDyChargeActivityMainBinding bindingView() {
        return LocalDyChargeActivityMainBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        if (getIntent() != null) {
            // GlobalConfig is reached through getInstance, so these values are seen by every later
            // reader in the process, not only by this screen.
            GlobalConfig.getInstance().setDeviceName(getIntent().getStringExtra("deviceSN"));
            // Release defaults to true when the extra is absent; onDestroy reads this flag.
            GlobalConfig.getInstance().setNeedRelease(getIntent().getBooleanExtra("isNeedRelease", true));
            GlobalConfig.getInstance().setCommunicateChannel(getIntent().getStringExtra("communicateChannel"));
            if (GlobalConfig.getInstance().isBLE()) {
                // initBLE connects and registers the disconnect listener that leads to
                // onDisconnect below.
                initBLE();
            }
        }
        // Runs even without an intent, copying whatever serial number GlobalConfig already holds,
        // possibly null, into DeviceEntity.
        DeviceEntity.getInstance().setDeviceSN(GlobalConfig.getInstance().getDeviceName());
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        String deviceSn = GlobalConfig.getInstance().getDeviceName();
        // A null serial number is shown as empty text rather than as "null".
        getBindingView().tvSn.setText(getString(R.string.local_deye_charge_sn_title, deviceSn == null ? "" : deviceSn));
    }

    @Override
    protected void initListener() {
        super.initListener();
        getBindingView().ivBack.setOnClickListener(mOnClickListener);
        getBindingView().ivRefresh.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        mParamsFragment = new ParamsFragment();
        // The fragment asks for its catalogs itself once its view is created; the reference is
        // kept for the refresh button.
        getSupportFragmentManager().beginTransaction().add(R.id.lyContent, mParamsFragment).commit();
    }

    public void showExitDialog() {
        // Keeps a second dialog from being stacked when back is pressed while one is already
        // showing.
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        exitDialog = new ExitDialog(getContext());
        // ExitDialog does not close itself on confirm, so the listener dismisses it before
        // finishing.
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
            // Not passing the key to super is what keeps the activity's default back handling from
            // running.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final View.OnClickListener mOnClickListener = v -> {
        int id = v.getId();
        if (id == R.id.ivBack) {
            showExitDialog();
        } else if (id == R.id.ivRefresh) {
            // The refresh reaches only the page currently resumed in ParamsFragment.
            mParamsFragment.onUpdate();
        }
    };

    @Override
    public void onDisconnect(BleDevice bleDevice) {
        super.onDisconnect(bleDevice);
        // Any lost BLE connection closes the screen, which then runs the BLE cleanup in onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so the disconnect listener from AbsBaseActivity is still
        // registered while the devices are dropped.
        if (GlobalConfig.getInstance().isBLE()) {
            BleHelper.getInstance().disconnectAllDevice();
            // When the flag is false, the devices are disconnected but the BLE helper itself is
            // not released.
            if (GlobalConfig.getInstance().isNeedRelease()) {
                BleHelper.getInstance().release();
            }
        }
        super.onDestroy();
    }
}
