/*
 * Router form of the Bluetooth flow, which reuses the AP form's layout. It reads the logger values
 * from the intent and binds the views in init. Next builds the ConfigParam with
 * ApModeWiFiFormDataActivity's builder, stores it in ParamInstance and opens the Bluetooth
 * configuring route. Because init runs from both onCreate and onNewIntent, a screen brought back
 * to the top is refreshed with the new extras instead of keeping the old ones.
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
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.utils.ConfigUtil;

/**
 * Form of the smartblelink flow: the router the logger is to join over Bluetooth. It reuses the
 * AP-mode form layout. Next stores the run's ConfigParam and opens the configuring screen.
 */
@Route(path = "/com/draradex/configlib/activity/SmartBleLinkWiFiFormActivity", group = "configlib")
public class SmartBleLinkWiFiFormActivity extends AbstractBaseActivity {

    private String loggerSn;
    private String loggerSSID;
    private String configType;
    /**
     * Defaults to 2, the same value init falls back to when the extra is missing.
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
        // All setup is in init so that onNewIntent can repeat it.
        init();
    }

    /**
     * The failure screen's retry comes back here with CLEAR_TOP and SINGLE_TOP.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before init; without it, getIntent would still return the first
        // intent and the new extras would be ignored.
        setIntent(intent);
        init();
    }

    /**
     * Each call overwrites every field and binds the views and click listeners again, so a second
     * call replaces the first one's state instead of adding to it.
     */
    private void init() {
        Intent intent = getIntent();
        loggerSn = intent.getStringExtra("loggerSn");
        loggerSSID = intent.getStringExtra("loggerSSID");
        // An empty hotspot extra falls back to the name derived from the serial number.
        if (TextUtils.isEmpty(loggerSSID)) {
            loggerSSID = ConfigUtil.getSSIDFromSn(loggerSn);
        }
        configType = intent.getStringExtra("configType");
        configMode = intent.getIntExtra("configMode", 2);
        loggerFrequencyBrand = intent.getStringExtra("loggerFrequencyBrand");
        // A null band becomes "", so the tip and the ConfigParam never hold null.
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

        Button btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The router name is trimmed and must not be empty; the password is kept as typed.
                String routerSSID = etSSID.getText().toString().trim();
                if (TextUtils.isEmpty(routerSSID)) {
                    ToastUtil.showShort(mAppContext, getString(R.string.configlib_input_param_activity_1));
                    return;
                }
                // Unlike the second-step form, this one keeps the config type and mode from the
                // intent. They are stored before navigating because the configuring screen reads
                // ParamInstance in onCreate.
                ParamInstance.getInstance().setConfigParam(ApModeWiFiFormDataActivity.buildConfigParam(loggerSn, loggerSSID,
                        routerSSID, etPwd.getText().toString(), configType, configMode, loggerFrequencyBrand));
                // This route leads to the Bluetooth configuring screen, not to the configuring
                // route the AP form uses.
                ARouter.getInstance().build("/com/torvonix/loggerconfig/SmartBleLinkConfigFinalActivity", "configlib")
                        .navigation(mPActivity);
            }
        });
    }
}
