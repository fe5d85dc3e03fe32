/*
 * Shows the result page for the Changliang indicator state with a fixed image and, when the user
 * confirms, records a success and leaves the config flow. onCreate logs entry, wires the back
 * button to onBackKey and the finish button to successToNext. successToNext posts a successful
 * UploadLogEvent, empties the ActivityManager stack and then opens the route held in RouterHelper.
 */
package com.draradex.configlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.draradex.commonwidget.widget.SubImageButton;
import com.draradex.commonwidget.widget.SubTextView;
import com.draradex.configlib.R;
import com.draradex.configlib.base.AbstractBaseActivity;
import com.draradex.configlib.event.UploadLogEvent;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.help.RouterHelper;
import com.draradex.configlib.help.WiFiLoggerHelper;
import com.draradex.configlib.utils.ActivityManager;
import com.draradex.configlib.utils.DateTimeUtil;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/com/draradex/configlib/activity/SmartLinkResultChangliangActivity", group = "configlib")
public class SmartLinkResultChangliangActivity extends AbstractBaseActivity {
    SubImageButton btnBack;
    Button btnNext;
    ImageView ivManshan;
    SubTextView tvTitle;
    String loggerSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_smartlink_result_manshan_activity);
        ARouter.getInstance().inject(this);
        // Entry is logged with code 2017, while the Manshan page logs 2016 and the Kuaishan page
        // 2014, so each result page is told apart in the WiFi log.
        WiFiLoggerHelper.addLog(mAppContext, 2017, 1, "");

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackKey();
            }
        });
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.configlib_smartlink_changliang_activity_1));

        btnNext = findViewById(R.id.btnFinish);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finish tap is logged with 2021 before successToNext runs and the page is
                // left.
                WiFiLoggerHelper.addLog(mAppContext, 2021, 1, "");
                successToNext();
            }
        });

        ivManshan = findViewById(R.id.ivManshan);
        // A single fixed drawable is shown here, not an AnimationDrawable, so unlike the sibling
        // result pages there is nothing to start or stop in onResume or onPause.
        ivManshan.setImageDrawable(getResources().getDrawable(R.drawable.configlib_ic_net_light_on));
    }

    /**
     * 配网成功，清空页面栈并跳转到配置的路由页面
     */
    private void successToNext() {
        // The final argument true marks the upload event as a success. The Kuaishan page posts the
        // same event with false.
        EventBus.getDefault().post(new UploadLogEvent(ParamInstance.getInstance().getSystemCode(), DateTimeUtil.getCurrentDateLong(), true));

        ActivityManager.getStackManager().popAllActivitys();

        // Path and group are read from RouterHelper at tap time, so the destination is whatever
        // was configured there. CLEAR_TOP with SINGLE_TOP brings an existing instance of the
        // target forward instead of stacking a new copy.
        ARouter.getInstance()
                .build(RouterHelper.getInstance().getRouterPath(), RouterHelper.getInstance().getRouterGroup())
                .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
    }
}
