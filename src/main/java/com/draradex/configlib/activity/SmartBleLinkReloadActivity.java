/*
 * Intermediate screen that captures the logger details from its launch intent and, on next, opens
 * ApModeWiFiFormDataActivity. init reads the extras and wires the buttons. It runs from onCreate
 * and again from onNewIntent, so a relaunch with new extras refreshes the stored values. The next
 * button prefers the shared ConfigParam from ParamInstance and uses the intent values only as a
 * fallback.
 */
package com.draradex.configlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.draradex.commonwidget.widget.SubImageButton;
import com.draradex.commonwidget.widget.SubTextView;
import com.draradex.configlib.R;
import com.draradex.configlib.base.AbstractBaseActivity;
import com.draradex.configlib.bean.ConfigParam;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.utils.ConfigUtil;

@Route(path = "/com/draradex/configlib/activity/SmartBleLinkReloadActivity", group = "configlib")
public class SmartBleLinkReloadActivity extends AbstractBaseActivity {

    private SubImageButton btnBack;
    private SubTextView tvTitle;
    private Button btnNext;

    /**
     * These fields hold the latest intent's extras and are used only when ConfigParam has no
     * serial.
     */
    private String loggerSn;
    private String loggerSSID;
    private String mConfigType;
    /**
     * The default matches the fallback passed to getIntExtra in init.
     */
    private int configMode = 2;
    private String loggerFrequencyBrand = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_smartblelink_reload_layout);
        ARouter.getInstance().inject(this);

        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because init reads getIntent(), which would otherwise still return
        // the first launch intent.
        setIntent(intent);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        loggerSn = intent.getStringExtra("loggerSn");
        loggerSSID = intent.getStringExtra("loggerSSID");
        // When no SSID extra arrives, as when launched from the failed screen's AP button, it is
        // derived from the serial. A null serial is passed to ConfigUtil.getSSIDFromSn as it is.
        if (TextUtils.isEmpty(loggerSSID)) {
            loggerSSID = ConfigUtil.getSSIDFromSn(loggerSn);
        }
        mConfigType = intent.getStringExtra("configType");
        configMode = intent.getIntExtra("configMode", 2);
        loggerFrequencyBrand = intent.getStringExtra("loggerFrequencyBrand");
        // Normalised to an empty string so the extra forwarded on next is never null.
        if (loggerFrequencyBrand == null) {
            loggerFrequencyBrand = "";
        }

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackKey();
            }
        });

        tvTitle = findViewById(R.id.tvTitle);

        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two sources are tried in order: first ConfigParam, when it is non-null with a
                // non-empty serial; otherwise this screen's own extras, when loggerSn is
                // non-empty. When neither holds a serial, the tap does nothing.
                // isRecommendSmartlink is sent as false on both paths.
                ConfigParam configParam = ParamInstance.getInstance().getConfigParam();
                if (configParam != null && !TextUtils.isEmpty(configParam.getLoggerSn())) {
                    ARouter.getInstance().build("/com/draradex/configlib/activity/ApModeWiFiFormDataActivity", "configlib")
                            .withString("loggerSn", configParam.getLoggerSn())
                            .withString("loggerSSID", configParam.getLoggerSSID())
                            .withString("configType", configParam.getConfigType())
                            .withBoolean("isRecommendSmartlink", false)
                            .withInt("configMode", configParam.getConfigMode())
                            .withString("loggerFrequencyBrand", configParam.getLoggerFrequencyBrand())
                            .navigation();
                } else if (!TextUtils.isEmpty(loggerSn)) {
                    ARouter.getInstance().build("/com/draradex/configlib/activity/ApModeWiFiFormDataActivity", "configlib")
                            .withString("loggerSn", loggerSn)
                            .withString("loggerSSID", loggerSSID)
                            .withString("configType", mConfigType)
                            .withBoolean("isRecommendSmartlink", false)
                            .withInt("configMode", configMode)
                            .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                            .navigation();
                }
            }
        });
    }

}
