package com.draradex.localmode;

import static com.draradex.localmode.LocalModeTestSupport.findAll;
import static com.draradex.localmode.LocalModeTestSupport.findText;
import static com.draradex.localmode.LocalModeTestSupport.listRefreshable;
import static com.draradex.localmode.LocalModeTestSupport.rowValue;
import static com.draradex.localmode.LocalModeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LoggerDevice;

@RunWith(RobolectricTestRunner.class)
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

    private MainActivity openParams() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("deviceSN", "2712345678").putExtra("communicateChannel", "wifi");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil("tabs", () -> findText(activity.getWindow().getDecorView(), "Params") != null);
        ((View) findText(activity.getWindow().getDecorView(), "Params")).performClick();
        return activity;
    }

    @Test
    public void readsParamsAndWritesThroughTheInputDialogOverWifi() throws Exception {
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
        findAll(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("98.7");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitUntil("write", () -> logger.getRegister(0x27) == 987 && "98.7".equals(rowValue(root, "Start-up voltage", R.id.tvValue)));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
