/*
 * Runs DeviceServiceImpl's gateway config request against a local CloudServer. setUp registers one
 * device, saves the server's URL as the base URL along with a token, and starts an activity.
 * request subscribes with a CommonSubscriber that records the bean or the error, then waits for it
 * on the main looper. The tests cover a success, a server error shown as a toast, and a missing
 * token that stops the request.
 */
package com.torvonix.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.torvonix.MainApplication;
import com.torvonix.base.AbstractActivity;
import com.torvonix.constant.SharedPreKey;
import com.torvonix.exception.TokenInvalideException;
import com.torvonix.help.BaseUrlHelper;
import com.torvonix.okhttp.retBean.GatewayConfigInfoRetBean;
import com.torvonix.okhttp.serviceImpl.DeviceServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {
    /**
     * A concrete activity for Robolectric to start; both the service and the subscriber are given
     * it.
     */
    public static class Screen extends AbstractActivity {
    }

    private final CloudServer cloud = new CloudServer();
    /**
     * Holds either the returned bean or the Throwable; each test reads only the first entry.
     */
    private final List<Object> results = new ArrayList<>();
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        cloud.putDevice("2301234567", "5412", "1", 1700000000L);
        // The JS side hands over the base URL and the token (NativeNavigateMoudle.toLocalMode).
        BaseUrlHelper.saveBaseUrlFromRN(cloud.start() + "app/");
        SharedPrefUtil.putString(MainApplication.getAppContext(), SharedPreKey.TOKEN, "token-1");
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private void request(String sn) throws InterruptedException {
        new DeviceServiceImpl(screen).getGatewayConfigInfo4C(sn, 0, false)
                .subscribe(new CommonSubscriber<GatewayConfigInfoRetBean>(screen) {
                    @Override
                    protected void onRightReturn(GatewayConfigInfoRetBean retBean) {
                        results.add(retBean);
                    }

                    @Override
                    public void onError(Throwable err) {
                        results.add(err);
                        // Passing the error on lets CommonSubscriber's own handling run, which is
                        // what shows the toast checked for the unknown device.
                        super.onError(err);
                    }
                });
        // Waits up to 200 rounds of 25 ms, about 5 s. Sleeping gives the network thread time, and
        // idling runs what it posted to the main thread. If nothing arrives, results stays empty
        // and the test fails on get(0).
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void gatewayConfigComesFromTheSavedBaseUrlWithTheSavedToken() throws Exception {
        request("2301234567");

        GatewayConfigInfoRetBean bean = (GatewayConfigInfoRetBean) results.get(0);
        assertEquals("2301234567", bean.getDeviceSn());
        assertEquals("1", bean.getLocalCommMode());
        // The leading "app" segment gives way to the base URL's path.
        assertEquals("GET /app/deviceConfig-s/mix/config/open/device/2301234567", cloud.requests.get(0));
    }

    @Test
    public void aBusinessErrorShowsTheServerCodesMessage() throws Exception {
        // No device 999 was put on the server, so the request ends in an HTTP error.
        request("999");

        assertTrue(results.get(0) instanceof retrofit2.HttpException);
        assertEquals("Device not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutATokenNoRequestIsSent() throws Exception {
        SharedPrefUtil.putString(MainApplication.getAppContext(), SharedPreKey.TOKEN, "");

        request("2301234567");

        assertTrue(results.get(0) instanceof TokenInvalideException);
        // The empty token ends the call before the server sees any request.
        assertTrue(cloud.requests.isEmpty());
    }
}
