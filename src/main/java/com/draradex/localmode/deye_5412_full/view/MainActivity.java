/*
 * Main screen that hosts three tabbed fragments and refreshes the first tab automatically.
 * getIntentData stores the launch extras in GlobalConfig, and for the BLE channel it also sets up
 * BLE. Switching tabs hides the current fragment and shows the chosen one. Only while tab 0 is
 * current and the activity is resumed, a one-shot Timer posts message 1 to mHandler after the
 * configured delay, and the handler calls onUpdate on the current fragment. A BLE disconnect or
 * confirming the exit dialog finishes the activity, and onDestroy disconnects BLE and cancels any
 * pending refresh.
 */
package com.draradex.localmode.deye_5412_full.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.draradex.basecomponent.fragment.AbstractFragment;
import com.draradex.localmode.deye_5412_full.R;
import com.draradex.localmode.deye_5412_full.bean.DeviceEntity;
import com.draradex.localmode.deye_5412_full.bean.TabEntity;
import com.draradex.localmode.deye_5412_full.config.GlobalConfig;
import com.draradex.localmode.deye_5412_full.constant.MainTabConsts;
import com.draradex.localmode.deye_5412_full.databinding.LocalDy5412ActivityMainBinding;
import com.draradex.localmode.deye_5412_full.util.StringUtils;
import com.draradex.localmode.deye_5412_full.view.adapter.TabAdapter;
import com.draradex.localmode.deye_5412_full.view.base.AbsBaseActivity;
import com.draradex.localmode.deye_5412_full.view.base.AbsBaseAdapter;
import com.draradex.localmode.deye_5412_full.view.overview.OverviewFragment;
import com.draradex.localmode.deye_5412_full.view.params.ParamsFragment;
import com.draradex.localmode.deye_5412_full.view.realtime.RealtimeFragment;
import com.draradex.localmode.deye_5412_full.widget.ExitDialog;
import com.draradex.localmodelibraryble.helper.BleHelper;
import com.draradex.localmodelibraryble.util.BleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AbsBaseActivity<LocalDy5412ActivityMainBinding> {
    /**
     * Default refresh delay of 15 seconds, used when the launching intent carries no
     * autoRefreshTime.
     */
    private static final long INTERVAL_TIME = 15 * 1000;

    private Timer mTimer;

    /**
     * The grid's span count is set to this list's size, so all tabs sit in one row.
     */
    private static final List<TabEntity> tabs = MainTabConsts.getTabs();
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private TabAdapter mTabAdapter;
    /**
     * Starts at 0, matching the fragment that initData loads first.
     */
    private int mFragmentPosition;

    @Override
    protected LocalDy5412ActivityMainBinding bindingView() {
        return LocalDy5412ActivityMainBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();

        if (getIntent() != null) {
            GlobalConfig.getInstance().setDeviceName(getIntent().getStringExtra("deviceSN"));
            GlobalConfig.getInstance().setAutoRefreshTime(getIntent().getLongExtra("autoRefreshTime", INTERVAL_TIME));
            GlobalConfig.getInstance().setNeedRelease(getIntent().getBooleanExtra("isNeedRelease", true));
            GlobalConfig.getInstance().setCommunicateChannel(getIntent().getStringExtra("communicateChannel"));

            if (GlobalConfig.getInstance().isBLE()) {
                initBLE();
            }
        }

        DeviceEntity.getInstance().setDeviceSN(GlobalConfig.getInstance().getDeviceName());
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        String deviceSn = GlobalConfig.getInstance().getDeviceName();
        if (GlobalConfig.getInstance().isBLE() && BleHelper.getInstance().getConnectDevice() != null) {
            String bleName = BleHelper.getInstance().getConnectDevice().getBleName();
            // A serial passed in the intent takes precedence; the BLE device name is parsed only
            // when none was given.
            if (TextUtils.isEmpty(deviceSn) && !TextUtils.isEmpty(bleName)) {
                deviceSn = BleUtil.parseDeviceSn(bleName);
            }
        }

        getBindingView().tvSn.setText(String.format(getResources().getString(R.string.local_deye_5412_sn_title), StringUtils.formatStr(deviceSn)));
        getBindingView().lvTablist.setLayoutManager(new GridLayoutManager(getContext(), tabs.size()));
        mTabAdapter = new TabAdapter();
        getBindingView().lvTablist.setAdapter(mTabAdapter);
        mTabAdapter.setDatas(tabs);
    }

    @Override
    protected void initListener() {
        super.initListener();
        getBindingView().ivBack.setOnClickListener(mOnClickListener);
        getBindingView().ivRefresh.setOnClickListener(mOnClickListener);
        mTabAdapter.setOnItemClickListener(mOnItemClickListener);
    }

    private ExitDialog exitDialog;

    public void showExitDialog() {
        // Returning early while a dialog is showing keeps repeated back presses from stacking
        // several exit dialogs.
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }

        exitDialog = new ExitDialog(getContext());
        exitDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                finish();
            }
        });

        exitDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog instead of being passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        fragments.add(new OverviewFragment());
        fragments.add(new RealtimeFragment());
        fragments.add(new ParamsFragment());

        loadFragment(0);
    }

    private void setTab(int fragmentPosition) {
        // Tapping the tab that is already current does nothing, so it neither reloads the tab nor
        // resets the timer.
        if (mFragmentPosition == fragmentPosition) {
            return;
        }

        mTabAdapter.setSelectPosition(fragmentPosition);

        loadFragment(fragmentPosition);
        // Updated only after loadFragment, because loadFragment uses the old position to hide the
        // outgoing fragment.
        mFragmentPosition = fragmentPosition;
        if (fragmentPosition == 0) {
            resetTimer(true);
        } else {
            stopTimer();
        }
    }

    private final View.OnClickListener mOnClickListener = v -> {
        int id = v.getId();
        if (id == R.id.ivBack) {
            showExitDialog();
        } else if (id == R.id.ivRefresh) {
            onRefreshFragment();
        }
    };

    private final AbsBaseAdapter.OnItemClickListener mOnItemClickListener = (view, position) -> setTab(position);

    private void loadFragment(int fragmentPosition) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // On the first call from initData both positions are 0; hide and then show run in order in
        // one transaction, so that fragment ends visible.
        transaction.hide(fragments.get(mFragmentPosition));
        // Each fragment is added once and then only hidden or shown, so it keeps its state across
        // tab switches.
        if (!fragments.get(fragmentPosition).isAdded()) {
            transaction.add(R.id.lyContent, fragments.get(fragmentPosition));
        }

        transaction.show(fragments.get(fragmentPosition));
        transaction.commit();
    }

    @Override
    public void onDisconnect(BleDevice bleDevice) {
        super.onDisconnect(bleDevice);
        finish();
    }

    private void onRefreshFragment() {
        // The cast requires every hosted fragment to extend AbstractFragment.
        if (fragments != null && fragments.size() > mFragmentPosition && fragments.get(mFragmentPosition) != null) {
            ((AbstractFragment) fragments.get(mFragmentPosition)).onUpdate();
        }
    }

    private void startTimer() {
        // A refresh time of zero or less turns auto-refresh off.
        if (GlobalConfig.getInstance().getAutoRefreshTime() <= 0) {
            stopTimer();
            return;
        }

        Log.i("数据", "startTimer");
        mTimer = new Timer();
        // schedule with only a delay runs once. The task runs on the Timer's thread and hands off
        // to mHandler so that onUpdate runs on the looper the handler was built with.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;  // 表示刷新
                mHandler.sendMessage(message);
            }
        }, GlobalConfig.getInstance().getAutoRefreshTime());
    }

    private void stopTimer() {
        Log.i("数据", "stopTimer");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void resetTimer(boolean run) {
        stopTimer();
        if (run) {
            startTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-refresh resumes only when the overview tab is current.
        resetTimer(mFragmentPosition == 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        // BLE is released only when the launching intent allowed it; isNeedRelease defaults to
        // true.
        if (GlobalConfig.getInstance().isBLE()) {
            BleHelper.getInstance().disconnectAllDevice();
            if (GlobalConfig.getInstance().isNeedRelease()) {
                BleHelper.getInstance().release();
            }
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mHandler != null) {
            // Removes queued refresh messages so that no onUpdate runs after the activity is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        super.onDestroy();
    }

    // 这里处理接收请求消息
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onRefreshFragment();
                    break;
            }
        }
    };
}
