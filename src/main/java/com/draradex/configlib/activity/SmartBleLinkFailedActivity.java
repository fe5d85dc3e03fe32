/*
 * Offers the ways forward from a failed configuration attempt: retrying the Wi-Fi form, switching
 * to the reload screen, opening document or video help, or viewing the debug log when debug is on.
 * Both navigation buttons read the logger details from the shared ConfigParam held by
 * ParamInstance, and they do nothing when it is null or has no serial number. Each help row is
 * shown only when its URL is stored in shared preferences. Before opening help, the screen checks
 * the current connection and goes through showWiFiTip when a non-empty SSID comes back. Every exit
 * except the Wi-Fi settings button posts an UploadLogEvent with false as its last argument.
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
import com.draradex.configlib.bean.ConfigParam;
import com.draradex.configlib.dialog.CustomAlertDialog;
import com.draradex.configlib.event.UploadLogEvent;
import com.draradex.configlib.help.DebugLogHelper;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.help.WiFiLoggerHelper;
import com.draradex.configlib.utils.DateTimeUtil;
import com.draradex.configlib.utils.WiFiUtil;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/com/draradex/configlib/activity/SmartBleLinkFailedActivity", group = "configlib")
public class SmartBleLinkFailedActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_smartblelink_failed_activity);
        ARouter.getInstance().inject(this);

        // Adds log entry 4032 and posts the upload event, then reopens the Wi-Fi form with
        // CLEAR_TOP and SINGLE_TOP. With those flags, an existing instance in the task is brought
        // forward and gets the new extras through onNewIntent, rather than a second copy being
        // stacked. The log and the event are sent even when navigation is skipped because
        // ConfigParam holds no serial.
        SubButton btnReturn = findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WiFiLoggerHelper.addLog(mAppContext, 4032, 1, "");
                EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));
                ConfigParam configParam = ParamInstance.getInstance().getConfigParam();
                if (configParam != null && !TextUtils.isEmpty(configParam.getLoggerSn())) {
                    ARouter.getInstance().build("/com/draradex/configlib/activity/SmartBleLinkWiFiFormActivity", "configlib")
                            .withString("loggerSn", configParam.getLoggerSn())
                            .withString("loggerSSID", configParam.getLoggerSSID())
                            .withString("configType", "smartblelink")
                            .withInt("configMode", configParam.getConfigMode())
                            .withString("loggerFrequencyBrand", configParam.getLoggerFrequencyBrand())
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .navigation();
                }
            }
        });

        // No loggerSSID extra is sent, so SmartBleLinkReloadActivity derives one from the serial
        // through ConfigUtil.getSSIDFromSn. Its next button still prefers ConfigParam whenever
        // that holds a serial.
        SubButton btnAp = findViewById(R.id.btnAp);
        btnAp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));
                ConfigParam configParam = ParamInstance.getInstance().getConfigParam();
                if (configParam != null && !TextUtils.isEmpty(configParam.getLoggerSn())) {
                    ARouter.getInstance().build("/com/draradex/configlib/activity/SmartBleLinkReloadActivity", "configlib")
                            .withString("loggerSn", configParam.getLoggerSn())
                            .withString("configType", configParam.getConfigType())
                            .withBoolean("isRecommendSmartlink", false)
                            .withInt("configMode", configParam.getConfigMode())
                            .withString("loggerFrequencyBrand", configParam.getLoggerFrequencyBrand())
                            .navigation();
                }
            }
        });

        final LinearLayout textHelpLayout = findViewById(R.id.lyTextHelp);
        textHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs on each tap, not once at creation. A non-empty SSID diverts to
                // the Wi-Fi dialog with type 1, so that if the user declines to change networks,
                // the same text help still opens.
                String ssid = WiFiUtil.checkIsConnectAP(mPActivity);
                if (!TextUtils.isEmpty(ssid)) {
                    showWiFiTip(ssid, 1);
                } else {
                    toTextHelp();
                }
            }
        });

        final LinearLayout videoHelpLayout = findViewById(R.id.lyVideoHelp);
        videoHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the text row, with type 2 selecting video help in showWiFiTip.
                String ssid = WiFiUtil.checkIsConnectAP(mPActivity);
                if (!TextUtils.isEmpty(ssid)) {
                    showWiFiTip(ssid, 2);
                } else {
                    toVideoHelp();
                }
            }
        });

        // Visibility is decided once in onCreate from the stored URLs. toTextHelp and toVideoHelp
        // read the preferences again, so a URL cleared later makes the tap log and post but open
        // nothing.
        String manualUrl = SharedPrefUtil.getString(mAppContext, "bluetoothManual_DOC");
        if (!TextUtils.isEmpty(manualUrl)) {
            textHelpLayout.setVisibility(View.VISIBLE);
        } else {
            textHelpLayout.setVisibility(View.GONE);
        }

        String manualUrlVideo = SharedPrefUtil.getString(mAppContext, "bluetoothManual_VIDEO");
        if (!TextUtils.isEmpty(manualUrlVideo)) {
            videoHelpLayout.setVisibility(View.VISIBLE);
        } else {
            videoHelpLayout.setVisibility(View.GONE);
        }

        // Hidden unless DebugLogHelper reports debug, in which case no listener is attached at
        // all.
        SubButton btnLog = findViewById(R.id.btnLog);
        if (DebugLogHelper.getInstance().isDebug()) {
            btnLog.setVisibility(View.VISIBLE);
            btnLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the same upload event as the other exits before opening
                    // DebugLogActivity from this activity.
                    EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));
                    DebugLogActivity.startFrom(mPActivity);
                }
            });
        } else {
            btnLog.setVisibility(View.GONE);
        }
    }

    /**
     * The positive button opens the system Wi-Fi settings and does not continue to help, so the
     * user must tap the help row again afterwards. The negative button continues according to
     * type: 1 opens text help, 2 opens video help, and any other value does nothing.
     */
    private void showWiFiTip(String ssid, final int type) {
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
                                if (type == 1) {
                                    toTextHelp();
                                } else if (type == 2) {
                                    toVideoHelp();
                                }
                            }
                        })
                .create().show();
    }

    /**
     * Adds log entry 4033 and posts the upload event before reading bluetoothManual_DOC. It then
     * hands the URL to an app handling ACTION_VIEW for it; an empty value skips only the launch,
     * not the log or the event.
     */
    private void toTextHelp() {
        WiFiLoggerHelper.addLog(mAppContext, 4033, 1, "");
        EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));
        String manualUrl = SharedPrefUtil.getString(mAppContext, "bluetoothManual_DOC");
        if (!TextUtils.isEmpty(manualUrl)) {
            Uri uri = Uri.parse(manualUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Mirror of toTextHelp, using log entry 4034 and the bluetoothManual_VIDEO preference.
     */
    private void toVideoHelp() {
        WiFiLoggerHelper.addLog(mAppContext, 4034, 1, "");
        EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));
        String manualUrl = SharedPrefUtil.getString(mAppContext, "bluetoothManual_VIDEO");
        if (!TextUtils.isEmpty(manualUrl)) {
            Uri uri = Uri.parse(manualUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
