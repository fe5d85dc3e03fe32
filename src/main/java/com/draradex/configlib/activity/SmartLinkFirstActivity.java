/*
 * First step of the smart link flow. It reads the logger details from its intent, offers a
 * tappable help line that opens SmartlinkModeSetTipDialog, and forwards the details to
 * SmartLinkSecActivity on next. init does all of this and runs from onCreate and again from
 * onNewIntent. As a result, log entry 2001 is added and the listeners and help text are rebuilt
 * each time the screen is opened or relaunched with new extras.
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

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.commonutil.apputil.SpanUtils;
import com.draradex.commonwidget.widget.SubImageButton;
import com.draradex.commonwidget.widget.SubTextView;
import com.draradex.configlib.R;
import com.draradex.configlib.dialog.SmartlinkModeSetTipDialog;
import com.draradex.configlib.help.WiFiLoggerHelper;
import com.draradex.configlib.utils.ConfigUtil;

@Route(path = "/com/draradex/configlib/activity/SmartLinkFirstActivity", group = "configlib")
public class SmartLinkFirstActivity extends AbstractActivity {

    private SubImageButton btnBack;
    private SubTextView tvTitle;
    private Button btnNext;
    private SubTextView tvHowSet;

    /**
     * Copied from the launch intent in init and forwarded unchanged to the next screen.
     */
    private String loggerSn;
    private String loggerSSID;
    private int configMode = 2;
    private String loggerFrequencyBrand = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_smartlink_frist_activity);
        ARouter.getInstance().inject(this);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets init's getIntent() see the new extras rather than the
        // original ones.
        setIntent(intent);
        init();
    }

    private void init() {
        WiFiLoggerHelper.addLog(mAppContext, 2001, 1, "");
        Intent intent = getIntent();
        loggerSn = intent.getStringExtra("loggerSn");
        loggerSSID = intent.getStringExtra("loggerSSID");
        // A missing SSID extra is derived from the serial through ConfigUtil.getSSIDFromSn before
        // being forwarded.
        if (TextUtils.isEmpty(loggerSSID)) {
            loggerSSID = ConfigUtil.getSSIDFromSn(loggerSn);
        }
        configMode = intent.getIntExtra("configMode", 2);
        loggerFrequencyBrand = intent.getStringExtra("loggerFrequencyBrand");
        // An absent brand becomes an empty string so the forwarded extra is never null.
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
        tvHowSet = findViewById(R.id.tvHowSet);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the serial, SSID, mode and brand are sent; no configType extra goes to
                // SmartLinkSecActivity.
                ARouter.getInstance().build("/com/draradex/configlib/activity/SmartLinkSecActivity", "configlib")
                        .withString("loggerSn", loggerSn)
                        .withString("loggerSSID", loggerSSID)
                        .withInt("configMode", configMode)
                        .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                        .navigation();
            }
        });

        // Builds the help text as one appended string carrying a click span; the span's own draw
        // override below decides its final look.
        SpanUtils spanUtils = new SpanUtils(mPActivity)
                .append(getString(R.string.configlib_smartlink_first_activity_6))
                .setFontSize(12, true)
                .setUnderline()
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Tapping adds log entry 2002 and shows the tip dialog through
                        // singletonShow under the tag FragmentDialog, using this activity's
                        // support fragment manager.
                        WiFiLoggerHelper.addLog(mAppContext, 2002, 1, "");
                        final SmartlinkModeSetTipDialog dialog = new SmartlinkModeSetTipDialog();
                        dialog.singletonShow(mPActivity.getSupportFragmentManager(), "FragmentDialog");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        try {
                            tvHowSet.setHighlightColor(ContextCompat.getColor(mAppContext, com.draradex.commonwidget.R.color.transparent));
                            ds.setColor(ContextCompat.getColor(mAppContext, com.draradex.commonwidget.R.color.text_dark_gray));
                            ds.setUnderlineText(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        tvHowSet.setText(spanUtils.create());
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpan, so
        // the dialog would never open.
        tvHowSet.setMovementMethod(new LinkMovementMethod());
    }
}
