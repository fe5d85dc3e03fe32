/*
 * Walks the two screens of the "growatt" config type. The first screen shows the frequency tip for
 * a logger with both bands and starts the second screen with the hotspot SSID built from the
 * serial. The second screen writes the router entry into the shared ParamInstance before starting
 * ConfigActivity. Each started intent is read with ApModeFlowTest.awaitStarted, and the next
 * screen is built from it.
 */
package com.draradex.configlib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.draradex.configlib.activity.GrowattConfigFirstActivity;
import com.draradex.configlib.activity.GrowattConfigSecActivity;
import com.draradex.configlib.bean.ConfigParam;
import com.draradex.configlib.help.ParamInstance;
import com.torvonix.loggerconfig.ConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GrowattFlowTest {

    @Test
    public void growattStepsLeadToTheConfiguringScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GrowattConfigFirstActivity.class).putExtra("loggerSn", "0712345678")
                .putExtra("configType", "growatt").putExtra("loggerFrequencyBrand", "2.4GHz,5GHz");
        Activity first = Robolectric.buildActivity(GrowattConfigFirstActivity.class, intent).setup().get();
        // With "2.4GHz,5GHz" the first screen shows the second tip string.
        assertEquals(app.getString(R.string.configlib_wifi_frequency_tips_2),
                ((TextView) first.findViewById(R.id.tvFrequencyTips)).getText().toString());
        first.findViewById(R.id.btnNext).performClick();
        Intent secIntent = ApModeFlowTest.awaitStarted(GrowattConfigSecActivity.class);
        // From "0712345678" the SSID becomes "AP_712345678", without the leading zero, the same
        // result WifiConfigHelper.buildApSsid gives in BleCipherTest.
        assertEquals("AP_712345678", secIntent.getStringExtra("loggerSSID"));

        Activity sec = Robolectric.buildActivity(GrowattConfigSecActivity.class, secIntent).setup().get();
        ((EditText) sec.findViewById(R.id.etSSID)).setText("HomeNet");
        // No password is typed before the click.
        sec.findViewById(R.id.btnNext).performClick();
        ApModeFlowTest.awaitStarted(ConfigActivity.class);
        ConfigParam configParam = ParamInstance.getInstance().getConfigParam();
        assertEquals("growatt", configParam.getConfigType());
        assertEquals("HomeNet", configParam.getRouterSSID());
        // With an empty password the router auth is "OPEN".
        assertEquals("OPEN", configParam.getRouterAuth());
        assertEquals("AP_712345678", configParam.getLoggerSSID());
    }
}
