package com.draradex.localmode;

import static com.draradex.localmode.LocalModeTestSupport.findAll;
import static com.draradex.localmode.LocalModeTestSupport.findText;
import static com.draradex.localmode.LocalModeTestSupport.listRefreshable;
import static com.draradex.localmode.LocalModeTestSupport.rowValue;
import static com.draradex.localmode.LocalModeTestSupport.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.draradex.localmode.deye_charge_full.R;
import com.draradex.localmode.deye_charge_full.view.MainActivity;
import com.draradex.localmodelibraryble.helper.BleHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.LoggerDevice;

@RunWith(RobolectricTestRunner.class)
public class ChargeParamsTest {

    private final LoggerDevice logger = new LoggerDevice(2712345678L);

    @Before
    public void setUp() throws Exception {
        System.setProperty(BleHelper.DEVICE_PROPERTY, logger.startBle("LOGGER_2712345678"));
    }

    @After
    public void tearDown() {
        BleHelper.getInstance().release();
        logger.stop();
        System.clearProperty(BleHelper.DEVICE_PROPERTY);
    }

    @Test
    public void readsParamsAndWritesATimePointAndAChoiceOverBle() throws Exception {
        logger.setRegister(0x15, 0x0000);
        logger.setRegister(0x18, 90);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("deviceSN", "2712345678").putExtra("communicateChannel", "ble");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        waitUntil("values", () -> "07:30".equals(rowValue(root, "Time point 1", R.id.tvValue))
                && "Charge when plugged in".equals(rowValue(root, "Working mode", R.id.tvValue)) && listRefreshable(root, "Working mode"));

        ((View) findText(root, "Time point 1").getParent()).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = findAll(picker.getWindow().getDecorView(), NumberPicker.class);
        wheels.get(0).setValue(8);
        wheels.get(1).setValue(6);
        ((View) findText(picker.getWindow().getDecorView(), "Confirm")).performClick();
        waitUntil("time point written", () -> logger.getRegister(0x18) == 102
                && "08:30".equals(rowValue(root, "Time point 1", R.id.tvValue)) && listRefreshable(root, "Working mode"));

        ((View) findText(root, "Working mode").getParent()).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        waitUntil("mode written", () -> logger.getRegister(0x15) == 1
                && "Scheduled charging".equals(rowValue(root, "Working mode", R.id.tvValue)));
    }
}
