/*
 * Final screen after an AP-mode configuration succeeds. When the next button finds that
 * checkIsConnectAP reports a network, a dialog offers Wi-Fi settings or continuing; otherwise it
 * continues at once. Continuing posts an UploadLogEvent over EventBus with true as the third
 * argument, finishes every screen held by configlib's own ActivityManager, and routes to the path
 * and group held by RouterHelper.
 */
package com.draradex.configlib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.commonwidget.widget.SubButton;
import com.draradex.configlib.R;
import com.draradex.configlib.dialog.CustomAlertDialog;
import com.draradex.configlib.event.UploadLogEvent;
import com.draradex.configlib.help.DebugLogHelper;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.help.RouterHelper;
import com.draradex.configlib.utils.ActivityManager;
import com.draradex.configlib.utils.DateTimeUtil;
import com.draradex.configlib.utils.WiFiUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Success screen of the AP flow: closes the configuration screens and goes to the app's route,
 * after warning if the phone is still on the logger's hotspot.
 */
@Route(path = "/com/draradex/configlib/activity/ApModeSuccessActivity", group = "configlib")
public class ApModeSuccessActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_ap_success_activity);
        ARouter.getInstance().inject(this);

        SubButton btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty name counts as still being joined to the logger's network.
                String ssid = WiFiUtil.checkIsConnectAP(mPActivity);
                if (!TextUtils.isEmpty(ssid)) {
                    showWiFiTip();
                } else {
                    successToNext();
                }
            }
        });

        SubButton btnLog = findViewById(R.id.btnLog);
        // Debug mode is read only once at creation, as on the failure screen.
        if (DebugLogHelper.getInstance().isDebug()) {
            btnLog.setVisibility(View.VISIBLE);
            btnLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // successToNext posts the same event again if the user later continues.
                    EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), true));
                    DebugLogActivity.startFrom(mPActivity);
                }
            });
        } else {
            btnLog.setVisibility(View.GONE);
        }
    }

    private void showWiFiTip() {
        new CustomAlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.configlib_configresultactivity_9))
                .setPositiveButton(getResources().getString(R.string.configlib_configresultactivity_10),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Settings opens over this screen, which stays open, so the user
                                // can come back and tap next again.
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.configlib_configresultactivity_11),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Continuing from the dialog skips the network check for this tap.
                                successToNext();
                            }
                        })
                .create().show();
    }

    private void successToNext() {
        // The event goes out before any screen is finished or the route starts.
        EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), true));
        // Screens are finished before navigating, so the routed screen, which starts afterward, is
        // not among those closed here.
        ActivityManager.getStackManager().popAllActivitys();
        // CLEAR_TOP with SINGLE_TOP brings a running instance of the target forward and clears the
        // screens above it, rather than starting a second copy.
        ARouter.getInstance().build(RouterHelper.getInstance().getRouterPath(), RouterHelper.getInstance().getRouterGroup())
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .navigation();
    }
}
