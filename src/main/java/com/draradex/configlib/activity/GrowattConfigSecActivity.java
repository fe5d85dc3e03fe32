/*
 * Second step of a config flow: it takes the router the logger must join and starts the
 * configuring screen. Logger values come from the intent, with the hotspot name derived from the
 * serial when it is missing. On Next, the parameters go through the builder in
 * ApModeWiFiFormDataActivity and into ParamInstance, and only then is the configuring route
 * opened.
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
 * Growatt step 2: the router the logger is to join. Next stores the run's ConfigParam and opens
 * the configuring screen, as the AP form does.
 */
@Route(path = "/com/draradex/configlib/activity/GrowattConfigSecActivity", group = "configlib")
public class GrowattConfigSecActivity extends AbstractBaseActivity {

    private String loggerSn;
    private String loggerSSID;
    /**
     * The band stays an empty string when the intent has no band extra, so it is never null.
     */
    private String loggerFrequencyBrand = "";

    private EditText etSSID;
    private EditText etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_growatt_config_sec_activity);
        ARouter.getInstance().inject(this);

        Intent intent = getIntent();
        loggerSn = intent.getStringExtra("loggerSn");
        loggerSSID = intent.getStringExtra("loggerSSID");
        // A missing or empty hotspot extra falls back to the name derived from the serial number.
        if (TextUtils.isEmpty(loggerSSID)) {
            loggerSSID = ConfigUtil.getSSIDFromSn(loggerSn);
        }
        loggerFrequencyBrand = intent.getStringExtra("loggerFrequencyBrand");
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
                // The router name is trimmed and must not be empty; the password is passed
                // untrimmed.
                String routerSSID = etSSID.getText().toString().trim();
                if (TextUtils.isEmpty(routerSSID)) {
                    ToastUtil.showShort(mAppContext, getString(R.string.configlib_input_param_activity_1));
                    return;
                }
                // The config type and mode are fixed here to "growatt" and 2, whatever the intent
                // carried. Using the shared builder keeps the open-or-WPA2 rule the same as the AP
                // form.
                ParamInstance.getInstance().setConfigParam(ApModeWiFiFormDataActivity.buildConfigParam(loggerSn, loggerSSID,
                        routerSSID, etPwd.getText().toString(), "growatt", 2, loggerFrequencyBrand));
                // The parameters must already be stored here, because the configuring screen reads
                // them from ParamInstance.
                ARouter.getInstance().build("/com/torvonix/loggerconfig/ConfigActivity", "configlib").navigation(mPActivity);
            }
        });
    }
}
