/*
 * Shown after an AP-mode configuration fails, offering a way back, help pages and, in debug mode,
 * the log. Every way out posts an UploadLogEvent over EventBus with the system code, the current
 * time and false, where ApModeSuccessActivity posts true. The help entries read their links from
 * preferences under wifiAP_DOC and wifiAP_VIDEO and stay hidden when the stored link is empty.
 * While checkIsConnectAP reports a network, openHelp asks before handing the link to toHelp.
 */
package com.draradex.configlib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.draradex.commonwidget.widget.SubButton;
import com.draradex.configlib.R;
import com.draradex.configlib.dialog.CustomAlertDialog;
import com.draradex.configlib.event.UploadLogEvent;
import com.draradex.configlib.help.DebugLogHelper;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.utils.DateTimeUtil;
import com.draradex.configlib.utils.WiFiUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Failure screen of the AP flow, opened for result by the configuring screen: retry answers
 * RESULT_OK, which runs the configuration again there. Text and video help, and the log in debug
 * mode.
 */
@Route(path = "/com/draradex/configlib/activity/ApModeFailedActivity", group = "configlib")
public class ApModeFailedActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_ap_failed_activity);
        ARouter.getInstance().inject(this);

        SubButton btnReturn = findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));
                // setResult must come before finish; if it were set afterward, it would not reach
                // the opener.
                setResult(RESULT_OK);
                finish();
            }
        });

        LinearLayout textHelpLayout = findViewById(R.id.lyTextHelp);
        // getString's default of "" makes a missing key count as empty, which hides the entry.
        textHelpLayout.setVisibility(TextUtils.isEmpty(SharedPrefUtil.getString(mAppContext, "wifiAP_DOC")) ? View.GONE : View.VISIBLE);
        textHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the key rather than the link makes toHelp read the value stored at tap
                // time.
                openHelp("wifiAP_DOC");
            }
        });
        LinearLayout videoHelpLayout = findViewById(R.id.lyVideoHelp);
        videoHelpLayout.setVisibility(TextUtils.isEmpty(SharedPrefUtil.getString(mAppContext, "wifiAP_VIDEO")) ? View.GONE : View.VISIBLE);
        videoHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelp("wifiAP_VIDEO");
            }
        });

        SubButton btnLog = findViewById(R.id.btnLog);
        // Debug mode is read only once here, so a later change shows no button until the screen is
        // created again.
        if (DebugLogHelper.getInstance().isDebug()) {
            btnLog.setVisibility(View.VISIBLE);
            btnLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the return button, this sets no result and does not finish the
                    // screen.
                    EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));
                    DebugLogActivity.startFrom(mPActivity);
                }
            });
        } else {
            btnLog.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the help URL stored under key; while the phone is still on the logger's hotspot (no
     * internet) the user may first switch networks.
     */
    private void openHelp(final String key) {
        // An empty result from checkIsConnectAP opens the link at once; any network name means
        // asking first.
        if (TextUtils.isEmpty(WiFiUtil.checkIsConnectAP(mPActivity))) {
            toHelp(key);
            return;
        }
        new CustomAlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.configlib_configresultactivity_9))
                .setPositiveButton(getResources().getString(R.string.configlib_configresultactivity_10),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // This choice opens only the settings screen; the user must tap
                                // the help entry again afterwards.
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.configlib_configresultactivity_11),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The link opens anyway, on whatever network the phone is on.
                                toHelp(key);
                            }
                        })
                .create().show();
    }

    private void toHelp(String key) {
        // The event is posted on every help tap, even when the stored link turns out to be empty.
        EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));
        String url = SharedPrefUtil.getString(mAppContext, key);
        // The link is read again here, so a value emptied since the screen was created opens
        // nothing.
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
