/*
 * Collects the router name and password for the AP-mode run, reading the logger's serial, hotspot
 * name, config type, mode and band from the launching intent. Next checks that a router name was
 * typed, builds a ConfigParam with the shared static builder, stores it in the ParamInstance
 * singleton and then routes to the configuring screen. That screen reads the stored parameters
 * rather than intent extras, so the store must come before the navigation. The optional tip hands
 * the same logger values to the SmartLink flow instead. The other router forms in this package
 * reuse the builder, so they share its security rule.
 */
package com.draradex.configlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.draradex.commonutil.viewutil.ToastUtil;
import com.draradex.commonwidget.widget.SubImageButton;
import com.draradex.commonwidget.widget.SubTextView;
import com.draradex.configlib.R;
import com.draradex.configlib.base.AbstractBaseActivity;
import com.draradex.configlib.bean.ConfigParam;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.utils.ConfigUtil;
import com.draradex.rxnetaction.wifi.WiFiSecureType;

/**
 * AP mode form: the router the logger is to join. Next stores the run's ConfigParam and opens the
 * configuring screen; with isRecommendSmartlink the SmartLink flow is offered too.
 */
@Route(path = "/com/draradex/configlib/activity/ApModeWiFiFormDataActivity", group = "configlib")
public class ApModeWiFiFormDataActivity extends AbstractBaseActivity {

    /**
     * Serial number from the intent extra; it is also used to derive the hotspot name when none is
     * passed.
     */
    private String loggerSn;
    private String loggerSSID;
    private String configType;
    /**
     * Defaults to 2, the same value getIntExtra falls back to when the extra is missing.
     */
    private int configMode = 2;
    private String loggerFrequencyBrand = "";

    private EditText etSSID;
    private EditText etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_ap_mode_wifi_form_data_activity);
        ARouter.getInstance().inject(this);

        Intent intent = getIntent();
        loggerSn = intent.getStringExtra("loggerSn");
        loggerSSID = intent.getStringExtra("loggerSSID");
        // A missing or empty hotspot extra falls back to the name ConfigUtil derives from the
        // serial.
        if (TextUtils.isEmpty(loggerSSID)) {
            loggerSSID = ConfigUtil.getSSIDFromSn(loggerSn);
        }
        configType = intent.getStringExtra("configType");
        configMode = intent.getIntExtra("configMode", 2);
        loggerFrequencyBrand = intent.getStringExtra("loggerFrequencyBrand");
        // A null band is turned into an empty string, so the tip text and the ConfigParam never
        // get null.
        if (loggerFrequencyBrand == null) {
            loggerFrequencyBrand = "";
        }

        SubImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackKey();
            }
        });
        SubTextView tvFrequencyTips = findViewById(R.id.tvFrequencyTips);
        tvFrequencyTips.setText(ConfigUtil.parseWiFiFrequencyBandTipsGrowatt1(mPActivity, loggerFrequencyBrand));
        etSSID = findViewById(R.id.etSSID);
        etPwd = findViewById(R.id.etPwd);

        SubTextView tvTip = findViewById(R.id.tvTip);
        // The tip stays in its layout state unless the intent asks for it; the SmartLink route
        // gets the serial, hotspot, mode and band, but not configType.
        if (intent.getBooleanExtra("isRecommendSmartlink", false)) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/com/draradex/configlib/activity/SmartLinkFirstActivity", "configlib")
                            .withString("loggerSn", loggerSn)
                            .withString("loggerSSID", loggerSSID)
                            .withInt("configMode", configMode)
                            .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                            .navigation();
                }
            });
        }

        Button btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the router name is trimmed, and a blank name stops here with a toast. The
                // password is taken as typed, so leading or trailing spaces stay part of it.
                String routerSSID = etSSID.getText().toString().trim();
                if (TextUtils.isEmpty(routerSSID)) {
                    ToastUtil.showShort(mAppContext, getString(R.string.configlib_input_param_activity_1));
                    return;
                }
                // The parameters are stored before navigating because the configuring screens read
                // them from ParamInstance and not from extras.
                ParamInstance.getInstance().setConfigParam(buildConfigParam(loggerSn, loggerSSID, routerSSID,
                        etPwd.getText().toString(), configType, configMode, loggerFrequencyBrand));
                ARouter.getInstance().build("/com/torvonix/loggerconfig/ConfigActivity", "configlib").navigation(mPActivity);
            }
        });
    }

    /**
     * A router with a password is taken as WPA2-PSK/AES, one without as open.
     */
    static ConfigParam buildConfigParam(String loggerSn, String loggerSSID, String routerSSID, String routerPwd,
                                        String configType, int configMode, String loggerFrequencyBrand) {
        // A null or empty password counts as an open network. For example, "" gives OPEN, NONE and
        // WiFiSecureType.OPEN, while "abc" gives WPA2PSK, AES and WiFiSecureType.WPA.
        boolean open = TextUtils.isEmpty(routerPwd);
        ConfigParam configParam = new ConfigParam();
        configParam.setLoggerSn(loggerSn);
        configParam.setLoggerSSID(loggerSSID);
        configParam.setRouterSSID(routerSSID);
        configParam.setRouterPwd(routerPwd);
        // The auth name, cipher name and secure type are all chosen from the same flag, so the
        // three always agree with each other.
        configParam.setRouterAuth(open ? "OPEN" : "WPA2PSK");
        configParam.setRouterEncrypt(open ? "NONE" : "AES");
        configParam.setRouterSecureType(open ? WiFiSecureType.OPEN : WiFiSecureType.WPA);
        configParam.setConfigType(configType);
        configParam.setConfigMode(configMode);
        configParam.setLoggerFrequencyBrand(loggerFrequencyBrand);
        return configParam;
    }
}
