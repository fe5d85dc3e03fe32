/*
 * Checks the 5408 local-mode realtime screen. One test decodes the basic information read over
 * BLE; the other checks that the screen moves on to the next catalog when the Wi-Fi device replies
 * with no values. Each test sets its own transport property before building the activity, and
 * tearDown releases BleHelper and clears both properties.
 */
package com.draradex.localmode;

import static com.draradex.localmode.LocalModeTestSupport.findText;
import static com.draradex.localmode.LocalModeTestSupport.localModeIntent;
import static com.draradex.localmode.LocalModeTestSupport.rowValue;
import static com.draradex.localmode.LocalModeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.draradex.localmode.deye_5408_full.R;
import com.draradex.localmode.deye_5408_full.task.SocketTask;
import com.draradex.localmode.deye_5408_full.view.MainActivity;
import com.draradex.localmodelibraryble.helper.BleHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.LoggerDevice;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class Deye5408RealtimeTest {

    private final LoggerDevice logger = new LoggerDevice(2712345678L);

    @After
    public void tearDown() {
        BleHelper.getInstance().release();
        logger.stop();
        System.clearProperty(BleHelper.DEVICE_PROPERTY);
        System.clearProperty(SocketTask.LOGGER_PROPERTY);
    }

    @Test
    public void showsTheBasicInformationReadOverBle() throws Exception {
        System.setProperty(BleHelper.DEVICE_PROPERTY, logger.startBle("LOGGER_2712345678"));
        logger.setRegister(0x02, 0x0004);
        String sn = "AB12345678";
        for (int i = 0; i < 5; i++) {
            // Two ASCII characters per register, first character in the high byte: "AB" becomes
            // 0x4142 in 0x03, and so on through 0x07.
            logger.setRegister(0x03 + i, sn.charAt(i * 2) << 8 | sn.charAt(i * 2 + 1));
        }
        // Tag 0x0104: the rated power spans registers 000E (high) and 000D (low), in 0.1 W.
        logger.setRegister(0x0C, 0x0104);
        // With 0x0001 high and 0x86A0 low the value is 0x000186A0 = 100000 tenths of a watt, shown
        // as 10000 W.
        logger.setRegister(0x0D, 0x86A0);
        logger.setRegister(0x0E, 0x0001);
        // 0x0A01 is shown in hex as the hardware version. 0x0123 is shown as the AC version, one
        // digit per nibble, as V0.1.2.3.
        logger.setRegister(0x11, 0x0A01);
        logger.setRegister(0x12, 0x0123);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, localModeIntent(true, "5408")).setup().get();
        View root = activity.getWindow().getDecorView();

        // Device type and rated power are read last.
        waitUntil("values", () -> "Single-phase inverter".equals(rowValue(root, "Device type", R.id.tvValue))
                && !"--".equals(rowValue(root, "Rated power", R.id.tvValue)));
        assertEquals("V0.1.2.3", rowValue(root, "AC version", R.id.tvValue));
        assertEquals(sn, rowValue(root, "Serial number", R.id.tvValue));
        assertEquals("10000", rowValue(root, "Rated power", R.id.tvValue));
        assertEquals("W", rowValue(root, "Rated power", R.id.tvUnit));
        assertEquals("0x0A01", rowValue(root, "Hardware version", R.id.tvValue));
    }

    @Test
    public void movesOnWhenTheLoggerRepliesWithoutValuesOverWifi() throws Exception {
        System.setProperty(SocketTask.LOGGER_PROPERTY, logger.startWifi());
        logger.setSilent(true);
        View root = Robolectric.buildActivity(MainActivity.class, localModeIntent(false, "5408")).setup().get().getWindow().getDecorView();
        waitUntil("catalogs", () -> findText(root, "Generation") != null);
        // The choice of catalog is locked until the round of reads is over.
        waitUntil("next catalog", () -> {
            ((View) findText(root, "Generation")).performClick();
            // The click is repeated on every poll because a click made during the round has no
            // effect. A -- in PV1 voltage shows that the Generation catalog has opened with no
            // values.
            return "--".equals(rowValue(root, "PV1 voltage", R.id.tvValue));
        });
    }
}
