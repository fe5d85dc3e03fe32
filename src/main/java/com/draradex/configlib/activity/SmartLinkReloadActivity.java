/*
 * Reload step of the smart link flow that sends the user on to the AP-mode Wi-Fi form. init runs
 * from onCreate and again from onNewIntent and copies the logger details from the intent into
 * fields. The next button posts an UploadLogEvent with false as its last argument, then forwards
 * those fields with configType fixed to smartlink.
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
import com.draradex.configlib.event.UploadLogEvent;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.utils.ConfigUtil;
import com.draradex.configlib.utils.DateTimeUtil;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/com/draradex/configlib/activity/SmartLinkReloadActivity", group = "configlib")
public class SmartLinkReloadActivity extends AbstractBaseActivity {
    SubImageButton btnBack;
    SubTextView tvTitle;
    Button btnNext;

    private String loggerSn;
    private String loggerSSID;
    private int configMode = 2;
    private String loggerFrequencyBrand = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_smartlink_reload_layout);
        ARouter.getInstance().inject(this);

        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the new extras visible to getIntent() inside init; without it the first
        // launch values would be read again.
        setIntent(intent);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        loggerSn = intent.getStringExtra("loggerSn");
        loggerSSID = intent.getStringExtra("loggerSSID");
        // A missing SSID is derived from the serial through ConfigUtil.getSSIDFromSn.
        if (TextUtils.isEmpty(loggerSSID)) {
            loggerSSID = ConfigUtil.getSSIDFromSn(loggerSn);
        }
        // configMode falls back to 2 when the extra is absent.
        configMode = intent.getIntExtra("configMode", 2);
        loggerFrequencyBrand = intent.getStringExtra("loggerFrequencyBrand");
        // The brand is normalised to an empty string so the forwarded extra is never null.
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
                // Unlike SmartBleLinkReloadActivity, this path does not consult ConfigParam and
                // has no serial check. The values read by init are forwarded as they are,
                // including an empty or null loggerSn.
                EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));
                ARouter.getInstance().build("/com/draradex/configlib/activity/ApModeWiFiFormDataActivity", "configlib")
                        .withString("loggerSn", loggerSn)
                        .withString("loggerSSID", loggerSSID)
                        .withString("configType",
                                "smartlink")
                        .withInt("configMode", configMode)
                        .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                        .navigation();
            }
        });
    }

}
