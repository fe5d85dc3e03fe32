/*
 * Final screen after a successful configuration. It adds log entry 4029 on creation and, from its
 * next button, leaves the configuration flow for the route stored in RouterHelper. Before leaving,
 * it checks the current connection; a non-empty SSID from WiFiUtil.checkIsConnectAP shows a dialog
 * offering the system Wi-Fi settings or continuing anyway. Unlike the failed screen, its upload
 * events carry true as the last argument.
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
import com.draradex.commonwidget.Dialog.CustomAlertDialog;
import com.draradex.commonwidget.widget.SubButton;
import com.draradex.configlib.R;
import com.draradex.configlib.event.UploadLogEvent;
import com.draradex.configlib.help.DebugLogHelper;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.help.RouterHelper;
import com.draradex.configlib.help.WiFiLoggerHelper;
import com.draradex.configlib.utils.ActivityManager;
import com.draradex.configlib.utils.DateTimeUtil;
import com.draradex.configlib.utils.WiFiUtil;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/com/draradex/configlib/activity/SmartBleLinkSuccessActivity", group = "configlib")
public class SmartBleLinkSuccessActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added once per creation, before the layout is inflated.
        WiFiLoggerHelper.addLog(mAppContext, 4029, 1, "");
        setContentView(R.layout.configlib_ap_success_activity);
        ARouter.getInstance().inject(this);

        getIntent();

        SubButton btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs on every tap, so coming back from Wi-Fi settings and tapping
                // again re-evaluates the connection.
                String ssid = WiFiUtil.checkIsConnectAP(mPActivity);
                if (!TextUtils.isEmpty(ssid)) {
                    showWiFiTip(ssid);
                } else {
                    successToNext();
                }
            }
        });

        SubButton btnLog = findViewById(R.id.btnLog);
        // Shown only when DebugLogHelper reports debug; the listener posts the same upload event
        // as successToNext before opening DebugLogActivity.
        if (DebugLogHelper.getInstance().isDebug()) {
            btnLog.setVisibility(View.VISIBLE);
            btnLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), true));
                    DebugLogActivity.startFrom(mPActivity);
                }
            });
        } else {
            btnLog.setVisibility(View.GONE);
        }
    }

    /**
     * The positive button opens the system Wi-Fi settings and leaves this screen in place. Only
     * the negative button continues, through successToNext.
     */
    private void showWiFiTip(String ssid) {
        new CustomAlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.configlib_configresultactivity_9))
                .setPositiveButton(getResources().getString(R.string.configlib_configresultactivity_10),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.configlib_configresultactivity_11),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                successToNext();
                            }
                        })
                .create().show();
    }

    /**
     * First the upload event is posted, then ActivityManager's stack manager pops its activities.
     * Only then is the path and group held by RouterHelper opened with CLEAR_TOP, NEW_TASK and
     * SINGLE_TOP, which bring forward an existing instance of that target in its task instead of
     * stacking a new one.
     */
    private void successToNext() {
        EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), true));
        ActivityManager.getStackManager().popAllActivitys();
        ARouter.getInstance().build(RouterHelper.getInstance().getRouterPath(), RouterHelper.getInstance().getRouterGroup())
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .navigation();
    }

}
