/*
 * Shows a chooser page where the user picks which indicator state the device shows, and each of
 * the four choice rows opens the matching result page. Device details arrive as intent extras, are
 * normalised once in onCreate, and are handed unchanged to whichever page is picked. This lets the
 * Kuaishan page later pass them on to the reload or first pages. Two frame animations are shown in
 * ivKuaishan and ivManshan and run only between onResume and onPause.
 */
package com.draradex.configlib.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.draradex.commonwidget.widget.SubImageButton;
import com.draradex.commonwidget.widget.SubTextView;
import com.draradex.configlib.R;
import com.draradex.configlib.base.AbstractBaseActivity;
import com.draradex.configlib.help.WiFiLoggerHelper;
import com.draradex.configlib.utils.ConfigUtil;

@Route(path = "/com/draradex/configlib/activity/SmartLinkResultUnknowActivity", group = "configlib")
public class SmartLinkResultUnknowActivity extends AbstractBaseActivity {
    SubImageButton btnBack;
    SubTextView tvTitle;
    LinearLayout lyManshan;
    ImageView ivManshan;
    ImageView ivKuaishan;
    LinearLayout lyKuaishan;
    LinearLayout lyChangliang;
    LinearLayout lyXimie;
    /**
     * Filled from the intent in onCreate. When the extra is null or empty it is derived from
     * loggerSn, so every result page receives a value.
     */
    private String loggerSSID;
    private String loggerSn;
    /**
     * Replaced in onCreate by the configMode extra, whose default of 2 matches this initial value.
     */
    private int configMode = 2;
    /**
     * Kept non-null: a missing extra is turned into the empty string before it is forwarded.
     */
    private String loggerFrequencyBrand = "";
    private AnimationDrawable aniDrawableKuaishan;
    private AnimationDrawable aniDrawableManshan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_smartlink_result_unknow_activity);
        ARouter.getInstance().inject(this);
        // Entry is logged with code 2013, separate from the codes the individual result pages log
        // on entry.
        WiFiLoggerHelper.addLog(mAppContext, 2013, 1, "");

        Intent intent = getIntent();
        loggerSn = intent.getStringExtra("loggerSn");
        loggerSSID = intent.getStringExtra("loggerSSID");
        // SSID为空时由SN生成
        if (TextUtils.isEmpty(loggerSSID)) {
            loggerSSID = ConfigUtil.getSSIDFromSn(loggerSn);
        }
        // Example: an intent without configMode yields 2, which is then passed to every result
        // page.
        configMode = intent.getIntExtra("configMode", 2);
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
        ivManshan = findViewById(R.id.ivManshan);
        ivKuaishan = findViewById(R.id.ivKuaishan);
        // Both casts require the resources to be frame animations. Each drawable is stored in a
        // field so the lifecycle methods start and stop the same instances set on the image views.
        aniDrawableKuaishan = (AnimationDrawable) getResources().getDrawable(R.drawable.configlib_frame_anim_kuaishan);
        aniDrawableManshan = (AnimationDrawable) getResources().getDrawable(R.drawable.configlib_frame_anim_manshan);
        ivKuaishan.setImageDrawable(aniDrawableKuaishan);
        ivManshan.setImageDrawable(aniDrawableManshan);

        lyManshan = findViewById(R.id.lyManshan);
        lyKuaishan = findViewById(R.id.lyKuaishan);
        lyChangliang = findViewById(R.id.lyChangliang);
        lyXimie = findViewById(R.id.lyXimie);

        // Each of the four rows routes to its result page with the same four extras and no intent
        // flags, so this page stays on the stack and back returns here. From there the Changliang
        // and Manshan pages end the flow, while the Kuaishan page offers a retry.
        lyKuaishan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance()
                        .build("/com/draradex/configlib/activity/SmartLinkResultKuaiShanActivity", "configlib")
                        .withString("loggerSn", loggerSn)
                        .withString("loggerSSID", loggerSSID)
                        .withInt("configMode", configMode)
                        .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                        .navigation();
            }
        });

        // Uses the same extra keys as the other rows, so every target reads loggerSn, loggerSSID,
        // configMode and loggerFrequencyBrand.
        lyXimie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance()
                        .build("/com/draradex/configlib/activity/SmartLinkResultXiMieActivity", "configlib")
                        .withString("loggerSn", loggerSn)
                        .withString("loggerSSID", loggerSSID)
                        .withInt("configMode", configMode)
                        .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                        .navigation();
            }
        });

        lyManshan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance()
                        .build("/com/draradex/configlib/activity/SmartLinkResultManShanActivity", "configlib")
                        .withString("loggerSn", loggerSn)
                        .withString("loggerSSID", loggerSSID)
                        .withInt("configMode", configMode)
                        .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                        .navigation();
            }
        });

        lyChangliang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance()
                        .build("/com/draradex/configlib/activity/SmartLinkResultChangliangActivity", "configlib")
                        .withString("loggerSn", loggerSn)
                        .withString("loggerSSID", loggerSSID)
                        .withInt("configMode", configMode)
                        .withString("loggerFrequencyBrand", loggerFrequencyBrand)
                        .navigation();
            }
        });
    }

    /**
     * Stopping both animations here pairs with starting both in onResume, so neither keeps running
     * while the page is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (aniDrawableKuaishan != null) {
            aniDrawableKuaishan.stop();
        }
        if (aniDrawableManshan != null) {
            aniDrawableManshan.stop();
        }
    }

    @Override
    protected void onResume() {
        // Both animations are restarted on every return to the foreground, including the first
        // display right after onCreate.
        super.onResume();
        if (aniDrawableKuaishan != null) {
            aniDrawableKuaishan.start();
        }
        if (aniDrawableManshan != null) {
            aniDrawableManshan.start();
        }
    }
}
