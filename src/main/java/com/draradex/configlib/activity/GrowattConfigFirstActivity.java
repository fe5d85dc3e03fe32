/*
 * First screen of a Growatt logger setup flow. It reads the logger serial, SSID, Wi-Fi password,
 * uid and frequency-band value from the launching intent and shows a tip that depends on the band.
 * On Next it passes the same values to GrowattConfigSecActivity through ARouter. If no SSID is
 * supplied, one is derived from the serial, and a missing band is stored as an empty string so the
 * tip helper and the next screen never receive null for it.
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
import com.draradex.configlib.help.WiFiLoggerHelper;
import com.draradex.configlib.utils.ConfigUtil;

@Route(path = "/com/draradex/configlib/activity/GrowattConfigFirstActivity", group = "configlib")
public class GrowattConfigFirstActivity extends AbstractBaseActivity  {

    private String loggerSn;
    private String loggerSSID;
    private String loggerWifiPwd;
    private String uid;

    private SubImageButton btnBack;
    private SubTextView tvTitle;
    private Button btnNext;
    private SubTextView tvHowSet;
    private SubTextView tvFrequencyTips;
    /**
     * Starts as "" and is reset to "" after reading the intent, so later code can use it without
     * null checks.
     */
    private String loggerFrequencyBrand = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_growatt_config_frist_activity);
        // Injection runs for ARouter-routed parameters, but every value below is still read
        // directly from the intent.
        ARouter.getInstance().inject(this);
        // Records an entry in the Wi-Fi logger log each time this screen is created.
        WiFiLoggerHelper.addLog(mAppContext, 3001, 1, "");
        Intent intent = getIntent();
        loggerSn = intent.getStringExtra("loggerSn");
        loggerSSID = intent.getStringExtra("loggerSSID");

        // Falls back to an SSID built from the serial when the caller passes none or passes an
        // empty one.
        if(TextUtils.isEmpty(loggerSSID)){
            loggerSSID=ConfigUtil.getSSIDFromSn(loggerSn);
        }

        loggerWifiPwd = intent.getStringExtra("loggerWifiPwd");
        uid = intent.getStringExtra("uid");
        loggerFrequencyBrand = intent.getStringExtra("loggerFrequencyBrand");
        if (loggerFrequencyBrand == null) {
            loggerFrequencyBrand = "";
        }

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackKey();
            }
        });

        tvTitle = findViewById(R.id.tvTitle);
        btnNext = findViewById(R.id.btnNext);
        tvHowSet = findViewById(R.id.tvHowSet);


        tvFrequencyTips = findViewById(R.id.tvFrequencyTips);
        // The tip text is chosen from the band value, which may be empty.
        tvFrequencyTips.setText(ConfigUtil.parseWiFiFrequencyBandTipsGrowatt1(mPActivity, loggerFrequencyBrand));

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards every value under the same keys this screen reads, using the route path
                // and the "configlib" group.
                ARouter.getInstance().build("/com/draradex/configlib/activity/GrowattConfigSecActivity", "configlib")
                        .withString("loggerSn", loggerSn).withString("loggerSSID", loggerSSID)
                        .withString("loggerWifiPwd", loggerWifiPwd)
                        .withString("uid", uid)
                        .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                        .navigation();
            }
        });

    }
}
