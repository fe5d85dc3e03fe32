/*
 * Tests the 5408 local-mode parameter tab over Wi-Fi against a LoggerDevice. It covers reading and
 * showing values, writing through the input, time and choice dialogs, and unlocking the list when
 * the device stays silent. setUp points SocketTask at the device's Wi-Fi side before any activity
 * is built, and tearDown clears that property. The class runs with a 1200dp screen height.
 */
package com.draradex.localmode;

import static com.draradex.localmode.LocalModeTestSupport.findAll;
import static com.draradex.localmode.LocalModeTestSupport.findText;
import static com.draradex.localmode.LocalModeTestSupport.listRefreshable;
import static com.draradex.localmode.LocalModeTestSupport.localModeIntent;
import static com.draradex.localmode.LocalModeTestSupport.rowValue;
import static com.draradex.localmode.LocalModeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.draradex.localmode.deye_5408_full.R;
import com.draradex.localmode.deye_5408_full.task.SocketTask;
import com.draradex.localmode.deye_5408_full.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.LoggerDevice;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class Deye5408ParamsTest {

    private final LoggerDevice logger = new LoggerDevice(2712345678L);

    @Before
    public void setUp() throws Exception {
        System.setProperty(SocketTask.LOGGER_PROPERTY, logger.startWifi());
    }

    @After
    public void tearDown() {
        logger.stop();
        System.clearProperty(SocketTask.LOGGER_PROPERTY);
    }

    /**
     * Waits until the Params tab text exists before clicking it, since it is not present right
     * after setup. Returns the activity with that tab selected.
     */
    private MainActivity openParams() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, localModeIntent(false, "5408")).setup().get();
        waitUntil("tabs", () -> findText(activity.getWindow().getDecorView(), "Params") != null);
        ((View) findText(activity.getWindow().getDecorView(), "Params")).performClick();
        return activity;
    }

    @Test
    public void readsParamsAndWritesThroughTheInputDialogOverWifi() throws Exception {
        // Registers 0x2B, 0x27 and 0x31 back Power factor, Start-up voltage and Remote on/off.
        // 1205 is shown in tenths as 120.5, and 1950 is shown as 0.95.
        logger.setRegister(0x2B, 1950);
        logger.setRegister(0x27, 1205);
        logger.setRegister(0x31, 1);
        MainActivity activity = openParams();
        View root = activity.getWindow().getDecorView();
        waitUntil("values", () -> "0.95".equals(rowValue(root, "Power factor", R.id.tvValue))
                && "On".equals(rowValue(root, "Remote on/off", R.id.tvValue))
                && "120.5".equals(rowValue(root, "Start-up voltage", R.id.tvValue)) && listRefreshable(root, "Power factor"));

        ((View) findText(root, "Start-up voltage").getParent()).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findAll(dialog.getWindow().getDecorView(), EditText.class).get(0);
        // A non-numeric entry is refused with the Invalid value toast and nothing is written. The
        // same dialog and input are then reused to enter a valid value.
        input.setText("x");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        input.setText("98.7");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // 98.7 is stored in tenths as 987, and the row then shows 98.7, followed by a Saved toast.
        waitUntil("write", () -> logger.getRegister(0x27) == 987 && "98.7".equals(rowValue(root, "Start-up voltage", R.id.tvValue)));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writesATimeAndAChoiceThroughTheirPickers() throws Exception {
        MainActivity activity = openParams();
        View root = activity.getWindow().getDecorView();
        // Each catalog button is clicked only once listRefreshable holds, because the catalog
        // cannot be changed while a round of reads is running.
        waitUntil("first catalog", () -> listRefreshable(root, "Power factor"));
        ((View) findText(root, "Grid Settings")).performClick();
        waitUntil("grid settings", () -> listRefreshable(root, "System time"));

        ((View) findText(root, "System time").getParent()).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = findAll(picker.getWindow().getDecorView(), NumberPicker.class);
        // Values for the wheels in the order year, month, day, hour, minute.
        int[] picked = {2024, 5, 6, 13, 45};
        for (int i = 0; i < picked.length; i++) {
            wheels.get(i).setValue(picked[i]);
        }
        ((View) findText(picker.getWindow().getDecorView(), "Confirm")).performClick();
        waitUntil("time written", () -> "2024-05-06 13:45".equals(rowValue(root, "System time", R.id.tvValue)));
        // Each register packs two bytes, high byte first: 0x1805 is year 24 (for 2024) and month
        // 5, 0x060D is day 6 and hour 13, and 0x2D00 is minute 45 and second 0.
        assertEquals(0x1805, logger.getRegister(0x22));
        assertEquals(0x060D, logger.getRegister(0x23));
        assertEquals(0x2D00, logger.getRegister(0x24));

        // The write is followed by another round, which must end before the catalog can be
        // switched.
        waitUntil("reload", () -> listRefreshable(root, "System time"));
        ((View) findText(root, "Export Limit Settings")).performClick();
        waitUntil("export limit settings", () -> "Off".equals(rowValue(root, "Export limit", R.id.tvValue))
                && listRefreshable(root, "Export limit"));
        ((View) findText(root, "Export limit").getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitUntil("choice written", () -> "On".equals(rowValue(root, "Export limit", R.id.tvValue)));
        // Item 1 of the Export limit choice writes 1 to 0x39 and shows On.
        assertEquals(1, logger.getRegister(0x39));
    }

    @Test
    public void unlocksTheListWhenTheLoggerRepliesWithoutValues() throws Exception {
        // The device is silenced before the screen opens, so the first round gets no values. The
        // list must still unlock, showing -- for each value.
        logger.setSilent(true);
        MainActivity activity = openParams();
        View root = activity.getWindow().getDecorView();
        waitUntil("end of the round", () -> listRefreshable(root, "Power factor"));
        assertEquals("--", rowValue(root, "Power factor", R.id.tvValue));
    }
}
