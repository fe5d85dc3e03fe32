/*
 * Runs one Bluetooth configuration from the parameters stored in ParamInstance. The order is:
 * clear the debug log, check the parameters, optionally store the server's last-frame date, pass
 * the SDK key check, start the SDK run, optionally verify over the network, then open the success
 * or failed screen. The SDK's progress callback drives the two-step indicator. A subclass supplies
 * both server observables. The SDK manager is exited on every way out: success, failure and
 * destroy. A running network call is kept in one field so that backing out can cancel it.
 */
package com.draradex.configlib.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.bleconfig.BLEConfigurationManager;
import com.draradex.bleconfig.BLEConfigurationProgressCallback;
import com.draradex.bleconfig.BLEConfigurationResultCallback;
import com.draradex.bleconfig.constant.ProgressCode;
import com.draradex.bleconfig.constant.ResultCode;
import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.draradex.commonwidget.widget.SubImageButton;
import com.draradex.commonwidget.widget.SubTextView;
import com.draradex.configlib.R;
import com.draradex.configlib.bean.ConfigParam;
import com.draradex.configlib.dialog.CustomAlertDialog;
import com.draradex.configlib.help.DebugLogHelper;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.rxassist.transformer.CommonTf;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Configuring screen of the smartblelink flow: passes the BLE SDK's key check, sends the router
 * of the run's ConfigParam to the logger over Bluetooth and opens the success or failed screen.
 * With net verify on, the logger's last-frame date on the server is stored before and must have
 * changed after.
 */
public abstract class SmartBleLinkConfigActivity extends AbstractActivity {

    /**
     * Text and icon of the two progress rows: row 1 is the Bluetooth step and row 2 is the Wi-Fi
     * step.
     */
    private SubTextView tvP1;
    private SubTextView tvP2;
    private ImageView ivP1;
    private ImageView ivP2;

    /**
     * Read once in onCreate from ParamInstance; a null value or a missing serial sends the run
     * straight to the failed screen.
     */
    private ConfigParam configParam;
    /**
     * Holds whichever network call is running, either the last-frame lookup or the verify, so that
     * confirming back can cancel it.
     */
    private Subscription verifySubscription;

    /**
     * Unlike the form screens, this class extends AbstractActivity directly, so it is never pushed
     * on ActivityManager's stack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_smartblelink_configing_activity);

        SubImageButton btnBack = findViewById(R.id.btnBack);
        tvP1 = findViewById(R.id.tvP1);
        tvP2 = findViewById(R.id.tvP2);
        ivP1 = findViewById(R.id.ivP1);
        ivP2 = findViewById(R.id.ivP2);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // The run starts right away; nothing waits for user input.
        configParam = ParamInstance.getInstance().getConfigParam();
        doConfig();
    }

    @Override
    public void onBackKey() {
        handleBack();
    }

    @Override
    protected void onDestroy() {
        // The SDK manager is exited before the activity is torn down, also on paths that never
        // reached navToSuccess or navToFailed.
        BLEConfigurationManager.INSTANCE.exitBLEConfigurationManager();
        super.onDestroy();
    }

    /**
     * Back and the back key both go through this confirmation. Only the positive button cancels
     * the network call and closes the screen; the negative button just dismisses the dialog, and
     * the run goes on.
     */
    private void handleBack() {
        new CustomAlertDialog.Builder(mPActivity)
                .setMessage(getResources().getString(R.string.configlib_configresultactivity_12))
                .setPositiveButton(getResources().getString(R.string.configlib_configresultactivity_13), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (verifySubscription != null && !verifySubscription.isUnsubscribed()) {
                            verifySubscription.unsubscribe();
                        }
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.configlib_configing_activity_2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    private void doConfig() {
        // The debug log is cleared at the start of each run, so it only holds entries from this
        // run.
        DebugLogHelper.getInstance().clearDebugLog();
        DebugLogHelper.getInstance().insertSendLogItem("开始蓝牙配置设备");
        updateProgress(ProgressCode.PRE_CHECK);
        // This check runs before any network or Bluetooth work, so a run without a serial never
        // touches the SDK.
        if (configParam == null || TextUtils.isEmpty(configParam.getLoggerSn())) {
            navToFailed();
            return;
        }
        // Without net verify, the last-frame lookup is skipped and the key check starts at once.
        if (!ParamInstance.getInstance().isNeedNetVerify()) {
            checkAuth();
            return;
        }
        // The last frame before the configuration, to tell a new one from it afterwards.
        verifySubscription = observableDeviceLastFrameDate()
                .defaultIfEmpty("")
                .compose(new CommonTf<String>())
                .compose(this.mPActivity.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String lastDate) {
                        SharedPrefUtil.putString(mAppContext, "lastDeviceLastFrame", lastDate == null ? "" : lastDate);
                        checkAuth();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed lookup stores an empty date and still continues, so server
                        // trouble never blocks the Bluetooth step.
                        SharedPrefUtil.putString(mAppContext, "lastDeviceLastFrame", "");
                        checkAuth();
                    }
                });
    }

    /**
     * The configuration starts once the key check passed; a refused check ends on the failed
     * screen.
     */
    private void checkAuth() {
        // The result callback gets the SDK's code. Only 1001 starts the configuration; any other
        // code shows a toast and ends on the failed screen.
        BLEConfigurationManager.INSTANCE.initBLEConfigurationManager(mAppContext, "YOUR_BLE_CONFIG_APP_KEY", new BLEConfigurationResultCallback() {
            @Override
            public void onResult(int code) {
                if (code == 1001) {
                    startConfig();
                } else {
                    Toast.makeText(SmartBleLinkConfigActivity.this, "auth_failed", Toast.LENGTH_SHORT).show();
                    navToFailed();
                }
            }
        });
    }

    private void startConfig() {
        String routerPwd = configParam.getRouterPwd();
        // A null password is sent as an empty string, so an open router is passed as "".
        BLEConfigurationManager.INSTANCE.startBLEConfigurationManager(mAppContext, configParam.getLoggerSn(),
                configParam.getRouterSSID(), routerPwd == null ? "" : routerPwd, "",
                new BLEConfigurationResultCallback() {
                    @Override
                    public void onResult(int code) {
                        DebugLogHelper.getInstance().insertReplyLogItem("蓝牙配置结果：" + code);
                        // A Bluetooth result other than OK fails at once; the net verify is only
                        // asked for after a successful Bluetooth step.
                        if (code != ResultCode.BLE_CODE_TYPE_OK) {
                            navToFailed();
                        } else if (ParamInstance.getInstance().isNeedNetVerify()) {
                            verifyByNet();
                        } else {
                            navToSuccess();
                        }
                    }
                }, new BLEConfigurationProgressCallback() {
                    @Override
                    public void onProgress(int progress) {
                        updateProgress(progress);
                    }
                });
    }

    private void verifyByNet() {
        // The result is tied to DESTROY, so a verify still running when the screen goes away is
        // dropped without navigating.
        verifySubscription = onVerifyByNetObservable()
                .compose(new CommonTf<Boolean>())
                .compose(this.mPActivity.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean verified) {
                        if (verified) {
                            navToSuccess();
                        } else {
                            navToFailed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network error counts the same as a false result, so the run ends on
                        // the failed screen.
                        navToFailed();
                    }
                });
    }

    private void navToFailed() {
        // The SDK is exited before finishing and opening the failed screen.
        BLEConfigurationManager.INSTANCE.exitBLEConfigurationManager();
        finish();
        ARouter.getInstance()
                .build("/com/draradex/configlib/activity/SmartBleLinkFailedActivity", "configlib")
                .navigation();
    }

    private void navToSuccess() {
        BLEConfigurationManager.INSTANCE.exitBLEConfigurationManager();
        // The log entry is written before finishing, so the success step is part of this run's
        // debug log.
        DebugLogHelper.getInstance().insertSendLogItem("跳转到配置成功页面");
        finish();
        ARouter.getInstance()
                .build("/com/draradex/configlib/activity/SmartBleLinkSuccessActivity", "configlib")
                .navigation();
    }

    /**
     * Step 1 is the Bluetooth part (scan, connect, password, auth), step 2 the Wi-Fi part
     * (AT+CONFIG and the search of the logger on the Wi-Fi).
     */
    private void updateProgress(int progress) {
        // Only CONFIG and VERIFY count as the Wi-Fi step. For example, PRE_CHECK spins the
        // Bluetooth icon and greys row 2's text. CONFIG turns icon 1 into a check mark, spins icon
        // 2 and gives both texts the title color.
        boolean wifi = progress == ProgressCode.CONFIG || progress == ProgressCode.VERIFY;
        // Both animations are cleared first, so only one icon spins after each update.
        ivP1.clearAnimation();
        ivP2.clearAnimation();
        ivP1.setImageResource(wifi ? R.drawable.ic_smartblelink_gou : R.drawable.ic_smartblelink_ble);
        ivP2.setImageResource(R.drawable.ic_smartblelink_wifi);
        (wifi ? ivP2 : ivP1).startAnimation(AnimationUtils.loadAnimation(this, com.deyesolar.R.anim.configlib_rotation_animation));
        tvP1.setTextColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_title_color));
        tvP2.setTextColor(ContextCompat.getColor(mAppContext, wifi ? R.color.configlib_text_title_color : R.color.configlib_text_disable_color));
    }

    /**
     * Supplied by the subclass: it emits the logger's last-frame date before the run. The value is
     * stored under "lastDeviceLastFrame".
     */
    public abstract Observable<String> observableDeviceLastFrameDate();

    /**
     * Supplied by the subclass: true opens the success screen, while false or an error opens the
     * failed screen.
     */
    public abstract Observable<Boolean> onVerifyByNetObservable();
}
