/*
 * Drives the BLE debug screen against a LoggerDevice, checking the timing text written after a run
 * of reads and the frames the device received. The test connects BleHelper itself and waits for
 * the connection before building DebugActivity, whose title must then be the connected device's
 * name. tearDown releases the connection and clears the device property.
 */
package com.draradex.localmode;

import static com.draradex.localmode.LocalModeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.draradex.localmode.deye_5412_full.R;
import com.draradex.localmode.deye_5412_full.view.DebugActivity;
import com.draradex.localmodelibraryble.helper.BleHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.LoggerDevice;

@RunWith(RobolectricTestRunner.class)
public class Deye5412DebugActivityTest {

    private final LoggerDevice logger = new LoggerDevice(2712345678L);

    @After
    public void tearDown() {
        BleHelper.getInstance().release();
        logger.stop();
        System.clearProperty(BleHelper.DEVICE_PROPERTY);
    }

    @Test
    public void timesEachBleReadOfTheRun() throws Exception {
        System.setProperty(BleHelper.DEVICE_PROPERTY, logger.startBle("LOGGER_2712345678"));
        BleHelper.getInstance().connect();
        waitUntil("connection", () -> BleHelper.getInstance().getConnectDevice() != null);
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals("LOGGER_2712345678", ((TextView) activity.findViewById(R.id.tvChildTitle)).getText().toString());

        ((EditText) activity.findViewById(R.id.etAddressNum)).setText("2");
        ((EditText) activity.findViewById(R.id.etCommandNum)).setText("3");
        ((EditText) activity.findViewById(R.id.etStartAddress)).setText("16,32");
        // The inputs are two registers per read, three commands, and start addresses 16 and 32
        // given as a comma-separated list.
        activity.findViewById(R.id.btnDebug).performClick();
        TextView tvTime = activity.findViewById(R.id.tvTime);
        // The run has ended once the text begins with its total-time line; the lines of the text
        // are separated by CRLF.
        waitUntil("run", () -> tvTime.getText().toString().startsWith("本次总用时"));

        String[] lines = tvTime.getText().toString().split("\r\n");
        assertEquals(Arrays.toString(lines), 4, lines.length);
        assertTrue(lines[1], lines[1].startsWith("指令1(起始地址：16)"));
        assertTrue(lines[2], lines[2].startsWith("指令2(起始地址：32)"));
        // The first frame carries start 0x0010 = 16 and count 0x0002, matching the typed 2, and
        // the device records three requests in all.
        assertEquals("010300100002C5CE", logger.requests.get(0));
        assertEquals(3, logger.requests.size());
    }
}
