/*
 * Fills the shared DebugLogHelper with one sent item and one reply item. It then checks that
 * DebugLogActivity shows them in order, copies exactly the shown text to the clipboard, and on
 * clear shows "No Config Logs" and empties the log APConfigurationManager reports. Debug mode is
 * switched on and the log cleared first, because the helper is a singleton that earlier tests may
 * have written to.
 */
package com.draradex.configlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.draradex.apconfig.APConfigurationManager;
import com.draradex.configlib.activity.DebugLogActivity;
import com.draradex.configlib.help.DebugLogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugLogActivityTest {

    @Test
    public void showsCopiesAndClearsTheLastConfigurationsLog() {
        DebugLogHelper.getInstance().setIsDebug(true);
        DebugLogHelper.getInstance().clearDebugLog();
        DebugLogHelper.getInstance().insertSendLogItem("start config");
        DebugLogHelper.getInstance().insertReplyLogItem("logger answered");

        Activity activity = Robolectric.buildActivity(DebugLogActivity.class).setup().get();
        TextView tvLog = activity.findViewById(R.id.tvLog);
        String shown = tvLog.getText().toString();
        // Each item is followed by a blank line, and the sent item comes before the reply.
        assertTrue(shown, shown.contains("start config\n\n") && shown.indexOf("start config") < shown.indexOf("logger answered"));

        activity.findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.tvClear).performClick();
        assertEquals("No Config Logs", tvLog.getText().toString());
        // Clearing also empties APConfigurationManager's record of the last configuration's logs.
        assertTrue(APConfigurationManager.INSTANCE.getLogsOfLastConfiguration().isEmpty());
    }
}
