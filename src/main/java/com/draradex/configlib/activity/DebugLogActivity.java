/*
 * Shows the log entries of the most recent access-point configuration as scrollable text and lets
 * the user copy or clear it. onCreate binds the views, attaches the copy, clear and back handlers,
 * then calls initLog. initLog reads the log list from APConfigurationManager, formats it into one
 * string, sets it on the text view and scrolls to the end. Clear calls DebugLogHelper and then
 * runs initLog again, so the shown text always comes from a fresh read of the manager's list.
 */
package com.draradex.configlib.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.draradex.apconfig.APConfigurationManager;
import com.draradex.apconfig.log.APDebugLog;
import com.draradex.commonutil.viewutil.ToastUtil;
import com.draradex.commonwidget.widget.SubImageButton;
import com.draradex.commonwidget.widget.SubTextView;
import com.draradex.configlib.R;
import com.draradex.configlib.base.AbstractBaseActivity;
import com.draradex.configlib.help.DebugLogHelper;

import java.util.List;

public class DebugLogActivity extends AbstractBaseActivity {

    private NestedScrollView svLog;
    private SubTextView tvLog;
    private SubTextView tvCopy;
    private SubTextView tvClear;
    private SubImageButton btnBack;

    /**
     * Static launcher that takes the caller's activity as the context and passes no extras.
     */
    public static void startFrom(Activity activity) {
        activity.startActivity(new Intent(activity, DebugLogActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlib_debug_log_activity);

        svLog = findViewById(R.id.svLog);
        tvLog = findViewById(R.id.tvLog);

        tvCopy = findViewById(R.id.tvCopy);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the view currently shows, so the header or the "No Config Logs"
                // placeholder is copied too.
                String log = tvLog.getText().toString();
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                ClipData clipData = ClipData.newPlainText("config_log", log);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtil.showShort(mAppContext, "Copied");
            }
        });

        tvClear = findViewById(R.id.tvClear);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLogHelper.getInstance().clearDebugLog();
                // Rebuilds the text after clearing so the screen matches the list as it now
                // stands.
                initLog();
            }
        });

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackKey();
            }
        });

        initLog();
    }

    private void initLog() {
        List<APDebugLog> apLogList = APConfigurationManager.INSTANCE.getLogsOfLastConfiguration();
        String apLogStr = null;

        if (apLogList.isEmpty()) {
            apLogStr = "No Config Logs";
        } else {
            StringBuilder logStrBuilder = new StringBuilder();
            logStrBuilder.append("The Configuration Log：\n");

            // Each entry becomes a date line, a message line and a blank line, so two entries give
            // the header followed by two three-line blocks.
            for (APDebugLog apDebugLog : apLogList) {
                // Null entries are skipped rather than printed as the text "null".
                if (apDebugLog == null) {
                    continue;
                }

                logStrBuilder.append(apDebugLog.getDate());
                logStrBuilder.append("\n");
                logStrBuilder.append(apDebugLog.getMessage());
                logStrBuilder.append("\n\n");
            }
            apLogStr = logStrBuilder.toString();
        }

        tvLog.setText(apLogStr);
        scrollToBottom();
    }

    private void scrollToBottom() {
        // Posting defers the scroll until after the new text is laid out, so fullScroll uses the
        // updated content height.
        svLog.post(new Runnable() {
            @Override
            public void run() {
                svLog.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
