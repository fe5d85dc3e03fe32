/*
 * Base of the module's activities. onCreate inflates the subclass's binding, sets its root as the
 * content view, and then runs four hooks whose default bodies are empty. getBindingView returns
 * null until bindingView has run in onCreate. BLE screens call initBLE to connect and to register
 * a disconnect listener, and onDestroy removes that listener.
 */
package com.draradex.localmode.deye_5408_full.view.base;

import android.content.Context;
import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.localmodelibraryble.helper.BleHelper;

import java.util.function.Consumer;

/**
 * Screen of the module: shows its view binding, then reads the intent, sets up the views, their
 * listeners and the data, in that order.
 */
public abstract class AbsBaseActivity<VB extends ViewBinding> extends AbstractActivity {

    private VB mBindingView;

    /**
     * Held in a field so that addDisconnectListener and removeDisconnectListener get the same
     * object, because each evaluation of this::onDisconnect creates a new one.
     */
    private final Consumer<BleDevice> mDisconnectListener = this::onDisconnect;

    protected abstract VB bindingView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBindingView = bindingView();
        // The content view is set before the hooks run, so that initWidget can reach the binding's
        // views.
        setContentView(mBindingView.getRoot());
        getIntentData();
        initWidget();
        initListener();
        initData();
    }

    protected void getIntentData() {
    }

    protected void initWidget() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    public VB getBindingView() {
        return mBindingView;
    }

    public Context getContext() {
        return this;
    }

    /**
     * Connects to the logger over BLE and follows the connection: its loss calls
     * {@link #onDisconnect(BleDevice)}.
     */
    protected void initBLE() {
        BleHelper.getInstance().connect();
        BleHelper.getInstance().addDisconnectListener(mDisconnectListener);
    }

    /**
     * The BLE connection was lost.
     */
    public void onDisconnect(BleDevice bleDevice) {
    }

    @Override
    protected void onDestroy() {
        // Removed on every destroy, whether or not initBLE registered it.
        BleHelper.getInstance().removeDisconnectListener(mDisconnectListener);
        super.onDestroy();
    }
}
