/*
 * Shows the failure page for the Kuaishan indicator state: a looping frame animation, a tip with a
 * clickable link, and a list of possible reasons. Logger SN, SSID, config mode and frequency brand
 * arrive as intent extras. onCreate normalises them, and they are forwarded unchanged to whichever
 * page the user picks next. The return button restarts the flow at SmartLinkFirstActivity and the
 * link opens SmartLinkReloadActivity. Both first post an UploadLogEvent marked as failed. onResume
 * and onPause start and stop the animation.
 */
package com.draradex.configlib.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import com.draradex.commonutil.viewutil.SizeUtils;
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

@Route(path = "/com/draradex/configlib/activity/SmartLinkResultKuaiShanActivity", group = "configlib")
public class SmartLinkResultKuaiShanActivity extends AbstractBaseActivity {
    SubImageButton btnBack;
    SubTextView tvTip;
    SubTextView tvReason;
    SubTextView tvTitle;
    Button btnReturn;
    ImageView ivKuaishan;
    /**
     * Filled from the intent in onCreate. When the extra is absent or empty it is derived from
     * loggerSn, and it is forwarded to the next page either way.
     */
    private String loggerSSID;
    private String loggerSn;
    /**
     * Overwritten in onCreate by the configMode extra, which falls back to the same value 2 when
     * the extra is missing.
     */
    private int configMode = 2;
    /**
     * Kept non-null so it can be forwarded as an extra: a missing extra becomes the empty string.
     */
    private String loggerFrequencyBrand = "";
    /**
     * Held as a field so the lifecycle callbacks start and stop the same drawable that is shown in
     * ivKuaishan.
     */
    private AnimationDrawable aniDrawableKuaishan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_smartlink_result_kuaishan_activity);
        ARouter.getInstance().inject(this);
        WiFiLoggerHelper.addLog(mAppContext, 2014, 1, "");

        Intent intent = getIntent();
        loggerSn = intent.getStringExtra("loggerSn");
        loggerSSID = intent.getStringExtra("loggerSSID");
        // SSID为空时由SN生成
        if (TextUtils.isEmpty(loggerSSID)) {
            loggerSSID = ConfigUtil.getSSIDFromSn(loggerSn);
        }
        // Example: a caller that sends no configMode gets 2, which matches the field's initial
        // value.
        configMode = intent.getIntExtra("configMode", 2);
        loggerFrequencyBrand = intent.getStringExtra("loggerFrequencyBrand");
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
                onBackKey();
            }
        });
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.configlib_smartlink_flashing_activity_1));

        // Tapping return logs code 2018, records the attempt as failed, and sends the user back to
        // the first config page with the same device details.
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WiFiLoggerHelper.addLog(mAppContext, 2018, 1, "");
                EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));
                // CLEAR_TOP with SINGLE_TOP makes an existing SmartLinkFirstActivity in the task
                // come to the front and removes the pages above it, instead of adding another
                // copy. The four extras carry the device details back so the flow resumes with the
                // same logger.
                ARouter.getInstance()
                        .build("/com/draradex/configlib/activity/SmartLinkFirstActivity", "configlib")
                        .withString("loggerSn", loggerSn)
                        .withString("loggerSSID", loggerSSID)
                        .withInt("configMode", configMode)
                        .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                        .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
            }
        });

        ivKuaishan = findViewById(R.id.ivKuaishan);
        // The cast relies on configlib_frame_anim_kuaishan being a frame animation resource. Any
        // other drawable type would throw ClassCastException here.
        aniDrawableKuaishan = (AnimationDrawable) getResources().getDrawable(R.drawable.configlib_frame_anim_kuaishan);
        ivKuaishan.setImageDrawable(aniDrawableKuaishan);

        // The tip is built from two joined pieces, plain text followed by an underlined clickable
        // link, both at font size 14.
        SpanUtils spanUtils = new SpanUtils(mPActivity)
                .append(getString(R.string.configlib_smartlink_failed_common_activity_3))
                .setFontSize(14, true)
                .append(getString(R.string.configlib_smartlink_failed_common_activity_4))
                .setFontSize(14, true)
                .setUnderline()
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The link tap is logged with its own code, 2020, so it is told apart from
                        // the return button's 2018.
                        WiFiLoggerHelper.addLog(mAppContext, 2020, 1, "");

                        EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), false));

                        // Unlike the return button, this navigation sets no flags, so
                        // SmartLinkReloadActivity opens on top and this page stays beneath it.
                        ARouter.getInstance()
                                .build("/com/draradex/configlib/activity/SmartLinkReloadActivity", "configlib")
                                .withString("loggerSn", loggerSn)
                                .withString("loggerSSID", loggerSSID)
                                .withInt("configMode", configMode)
                                .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                                .navigation();
                    }

                    // Called whenever the span is drawn. It colours and underlines the link, and
                    // it sets tvTip's highlight to transparent so a tap leaves no coloured block
                    // behind the link text.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Any exception while resolving colours is printed and ignored, leaving
                        // the paint with whatever had been set before it.
                        try {
                            tvTip.setHighlightColor(ContextCompat.getColor(mAppContext, com.draradex.commonwidget.R.color.transparent));
                            ds.setColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_notable_color));
                            ds.setUnderlineText(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        tvTip.setText(spanUtils.create());
        // Without a LinkMovementMethod the ClickableSpan receives no touch events, and the link
        // would not respond.
        tvTip.setMovementMethod(new LinkMovementMethod());

        // Six reason lines are built the same way. Each string gets size 15, a 15 dp line height
        // and the describe colour, and is followed by an empty appendLine that leaves a blank line
        // between entries. The 9_1 string comes before 9.
        SpanUtils spanUtils2 = new SpanUtils(mPActivity)
                .appendLine(mPActivity.getString(R.string.configlib_smartlink_failed_common_activity_5))
                .setFontSize(15, true)
                .setLineHeight(SizeUtils.dip2px(mAppContext, 15))
                .setForegroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_describe_color))
                .appendLine()
                .appendLine(mPActivity.getString(R.string.configlib_smartlink_failed_common_activity_6))
                .setFontSize(15, true)
                .setLineHeight(SizeUtils.dip2px(mAppContext, 15))
                .setForegroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_describe_color))
                .appendLine()
                .appendLine(mPActivity.getString(R.string.configlib_smartlink_failed_common_activity_7))
                .setFontSize(15, true)
                .setLineHeight(SizeUtils.dip2px(mAppContext, 15))
                .setForegroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_describe_color))
                .appendLine()
                .appendLine(mPActivity.getString(R.string.configlib_smartlink_failed_common_activity_8))
                .setFontSize(15, true)
                .setLineHeight(SizeUtils.dip2px(mAppContext, 15))
                .setForegroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_describe_color))
                .appendLine()
                .appendLine(mPActivity.getString(R.string.configlib_smartlink_failed_common_activity_9_1))
                .setFontSize(15, true)
                .setLineHeight(SizeUtils.dip2px(mAppContext, 15))
                .setForegroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_describe_color))
                .appendLine()
                .appendLine(mPActivity.getString(R.string.configlib_smartlink_failed_common_activity_9))
                .setFontSize(15, true)
                .setLineHeight(SizeUtils.dip2px(mAppContext, 15))
                .setForegroundColor(ContextCompat.getColor(mAppContext, R.color.configlib_text_describe_color))
                .appendLine();
        tvReason.setText(spanUtils2.create());
    }

    /**
     * Stopping the animation here and restarting it in onResume keeps it running only while the
     * page is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (aniDrawableKuaishan != null) {
            aniDrawableKuaishan.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (aniDrawableKuaishan != null) {
            aniDrawableKuaishan.start();
        }
    }
}
