/*
 * Shows a fixed result screen built from a tip line with a clickable link, a list of reason lines
 * and a static image. It reads the logger serial, SSID, config mode and frequency brand from the
 * launching intent and fills in defaults. Both exits forward those same four values to the next
 * screen. Each exit first logs a numeric event code and posts an UploadLogEvent. The click
 * listeners read the fields when they fire, so the intent values must be stored before any tap can
 * happen.
 */
package com.draradex.configlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.draradex.commonutil.apputil.SpanUtils;
import com.draradex.commonwidget.widget.SubImageButton;
import com.draradex.commonwidget.widget.SubTextView;
import com.draradex.configlib.R;
import com.draradex.configlib.base.AbstractBaseActivity;
import com.draradex.configlib.event.UploadLogEvent;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.help.WiFiLoggerHelper;
import com.draradex.configlib.utils.ConfigUtil;
import com.draradex.configlib.utils.DateTimeUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * ARouter finds this screen by this path and group, so any caller must build the exact same
 * strings.
 */
@Route(path = "/com/draradex/configlib/activity/SmartLinkResultXiMieActivity", group = "configlib")
public class SmartLinkResultXiMieActivity extends AbstractBaseActivity {

    SubImageButton btnBack;
    SubTextView tvTitle;

    SubTextView tvTip;
    SubTextView tvReason;
    Button btnReturn;
    ImageView ivKuaishan;

    private String loggerSn;
    private String loggerSSID;
    /**
     * The default 2 matches the fallback in getIntExtra below, so the mode stays 2 when the extra
     * is absent.
     */
    private int configMode = 2;
    /**
     * Kept non-null so that a real string is always forwarded to the next screen.
     */
    private String loggerFrequencyBrand = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_smartlink_result_kuaishan_activity);
        // None of the fields here carry injection annotations, so their values come from the
        // manual intent reads below.
        ARouter.getInstance().inject(this);

        // Logs event code 2015 once each time this screen is created.
        WiFiLoggerHelper.addLog(mAppContext, 2015, 1, "");

        Intent intent = getIntent();
        loggerSn = intent.getStringExtra("loggerSn");
        loggerSSID = intent.getStringExtra("loggerSSID");
        // An empty or missing SSID extra is rebuilt from the serial number through ConfigUtil, so
        // the next screen still receives an SSID.
        if (TextUtils.isEmpty(loggerSSID)) {
            loggerSSID = ConfigUtil.getSSIDFromSn(loggerSn);
        }
        configMode = intent.getIntExtra("configMode", 2);
        loggerFrequencyBrand = intent.getStringExtra("loggerFrequencyBrand");
        // A missing extra would give null, and it is normalised to an empty string.
        if (loggerFrequencyBrand == null) {
            loggerFrequencyBrand = "";
        }

        tvTip = findViewById(R.id.tvTip);
        tvReason = findViewById(R.id.tvReason);
        btnReturn = findViewById(R.id.btnReturn);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button goes through onBackKey, which is inherited from the base
                // activity.
                onBackKey();
            }
        });
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.configlib_smartlink_ximie_activity_1));
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Return button logs code 2018 and posts an upload event stamped with the
                // system code and current time, passing false. Only then does it navigate.
                WiFiLoggerHelper.addLog(mAppContext, 2018, 1, "");
                EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));
                ARouter.getInstance().build("/com/draradex/configlib/activity/SmartLinkFirstActivity", "configlib")
                        .withString("loggerSn", loggerSn)
                        .withString("loggerSSID", loggerSSID)
                        .withInt("configMode", configMode)
                        .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .navigation();
            }
        });

        SpanUtils spanUtils = new SpanUtils(mPActivity);
        spanUtils.append(getString(R.string.configlib_smartlink_failed_common_activity_3)).setFontSize(14, true);
        // Only this second segment is clickable and underlined. The first segment stays plain text
        // at 14 size units.
        spanUtils.append(getString(R.string.configlib_smartlink_failed_common_activity_4)).setFontSize(14, true).setUnderline().setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WiFiLoggerHelper.addLog(mAppContext, 2020, 1, "");
                EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));
                // No clearing flags are set here, so this screen stays on the back stack beneath
                // the reload screen.
                ARouter.getInstance().build("/com/draradex/configlib/activity/SmartLinkReloadActivity", "configlib")
                        .withString("loggerSn", loggerSn)
                        .withString("loggerSSID", loggerSSID)
                        .withInt("configMode", configMode)
                        .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                        .navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link style with a transparent press highlight and a custom
                // colour with underline. Any exception is printed, so drawing still goes on.
                try {
                    tvTip.setHighlightColor(ContextCompat.getColor(mAppContext, com.draradex.commonwidget.R.color.transparent));
                    ds.setColor(ContextCompat.getColor(mAppContext, R.color.configlib_title_bg_color1));
                    ds.setUnderlineText(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tvTip.setText(spanUtils.create());
        // Without a LinkMovementMethod the TextView never sends taps to the ClickableSpan, and the
        // link would do nothing.
        tvTip.setMovementMethod(new LinkMovementMethod());

        SpanUtils spanUtils1 = new SpanUtils(mPActivity);
        // Each of the six reason strings is followed by a blank line. Each setFontSize call styles
        // the segment just appended.
        spanUtils1.appendLine(mPActivity.getString(R.string.configlib_smartlink_failed_common_activity_5))
                .appendLine()
                .setFontSize(15)
                .appendLine(mPActivity.getString(R.string.configlib_smartlink_failed_common_activity_6))
                .appendLine()
                .setFontSize(15)
                .appendLine(mPActivity.getString(R.string.configlib_smartlink_failed_common_activity_7))
                .appendLine()
                .setFontSize(15)
                .appendLine(mPActivity.getString(R.string.configlib_smartlink_failed_common_activity_8))
                .appendLine()
                .setFontSize(15)
                .appendLine(mPActivity.getString(R.string.configlib_smartlink_failed_common_activity_9_1))
                .appendLine()
                .setFontSize(15)
                .appendLine(mPActivity.getString(R.string.configlib_smartlink_failed_common_activity_9))
                .appendLine()
                .setFontSize(15)
                .setFontSize(13, true).setForegroundColor(ContextCompat.getColor(mAppContext, com.draradex.commonwidget.R.color.text_light_black));
        tvReason.setText(spanUtils1.create());

        ivKuaishan = findViewById(R.id.ivKuaishan);
        // The image is always set to the same drawable and does not depend on any intent value.
        ivKuaishan.setImageDrawable(getResources().getDrawable(R.drawable.configlib_ic_net_light_off));
    }
}
