/*
 * Tests the NativeNavigateMoudle bridge module end to end through ReactHost: each call names a
 * method and passes its arguments as a JSON array, and the host's first output line is compared,
 * which reads "promise resolve <json>" or "error <exception class>". Device state comes from
 * Robolectric shadows of the location, camera and package managers, set before the call. The
 * effects are read back from host.startedActivities, host.out and SharedPrefUtil.
 */
package com.torvonix.module.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.net.Uri;

import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.torvonix.activity.ScanCollectorActivity;
import com.torvonix.constant.SharedPreKey;
import com.torvonix.constant.SupportedLanguageType;
import com.torvonix.host.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;


@RunWith(RobolectricTestRunner.class)
public class NavigationModuleTest {
    private ReactHost host;

    @Before
    public void setUp() throws Exception {
        host = new ReactHost();
    }

    private String call(String method, String args) throws Exception {
        // Keeps only the first output line of host.call; tests that look for a later effect read
        // host.out or the shadows instead.
        return host.call("NativeNavigateMoudle", method, args).get(0);
    }

    @Test
    public void startActivityFromJSOpensTheNamedScreenWithItsParams() throws Exception {
        // The params argument is itself a JSON string: after Java and JSON unescaping it arrives
        // as {"a":1}, and it must reach the started intent's "params" extra unchanged.
        call("startActivityFromJS", "[\"com.torvonix.activity.FindBarcodeActivity\", \"{\\\"a\\\":1}\"]");
        assertEquals("{\"a\":1}", host.startedActivities.get(0).getIntent().getStringExtra("params"));

        // An unknown class name surfaces as a JSApplicationIllegalArgumentException, reported as
        // an error line rather than as a promise.
        assertTrue(call("startActivityFromJS", "[\"com.torvonix.activity.NoSuchActivity\", \"{}\"]")
                .startsWith("error com.facebook.react.bridge.JSApplicationIllegalArgumentException"));
    }

    @Test
    public void metaDataComesFromTheManifestAndAnAbsentEntryGivesTheDefault() throws Exception {
        assertEquals("promise resolve \"deye\"", call("getChannelValue", "[]"));
        // getChannelValue is expected to give the same value as reading the CHANNEL_VALUE entry by
        // name.
        assertEquals("promise resolve \"deye\"", call("getAppMetaData", "[\"CHANNEL_VALUE\"]"));
        // A missing key resolves to an empty string, not to null or a rejection.
        assertEquals("promise resolve \"\"", call("getAppMetaData", "[\"NO_SUCH_KEY\"]"));
    }


    @Test
    public void locationIsSupportedWhileAProviderIsOn() throws Exception {
        LocationManager locationManager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS and network both off the check resolves false; switching network alone back on
        // turns it true, so either provider is enough.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("promise resolve false", call("checkIsSupportLocation", "[]"));
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals("promise resolve true", call("checkIsSupportLocation", "[]"));
    }

    @Test
    public void changeFlashLightSwitchesTheBackCamerasTorch() throws Exception {
        CameraManager cameraManager = (CameraManager) host.app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Only a camera whose LENS_FACING is back is expected to be chosen, so the shadow camera
        // under id "0" is given that value.
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameraManager).addCamera("0", back);

        assertEquals("promise resolve true", call("changeFlashLight", "[true]"));
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void thePermissionDialogIsDueOnlyForARefusedPermissionWithARationale() throws Exception {
        // The rationale flag is set while CAMERA is still ungranted, which gives true; granting it
        // gives false even with the flag still set, and an empty permission name gives false.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertEquals("promise resolve true", call("isShouldShowRequestPermissionDialog", "[\"android.permission.CAMERA\"]"));
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("promise resolve false", call("isShouldShowRequestPermissionDialog", "[\"android.permission.CAMERA\"]"));
        assertEquals("promise resolve false", call("isShouldShowRequestPermissionDialog", "[\"\"]"));
    }

    @Test
    public void handlePhoneOpensTheDialerWhenThereIsOne() throws Exception {
        // Nothing resolves ACTION_DIAL yet, so the call resolves false.
        assertEquals("promise resolve false", call("handlePhone", "[\"10086\"]"));

        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        // Registering a resolver for exactly ACTION_DIAL on tel:10086 makes the same call resolve
        // true and start the dial intent, which host.out logs as its action and data.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        assertEquals("promise resolve true", call("handlePhone", "[\"10086\"]"));
        assertTrue(host.out.toString(), host.out.contains("started android.intent.action.DIAL tel:10086"));
    }

    @Test
    public void initThirdSDKStartsTheSdks() throws Exception {
        assertEquals("promise resolve true", call("initThirdSDK", "[]"));
    }

    @Test
    public void toLocalModeSavesWhatJSGivesAndOpensTheScanScreen() throws Exception {
        host.call("NativeNavigateMoudle", "toLocalMode", "[\"zh\", \"http://127.0.0.1:1/\", \"token-1\"]");

        // The language code "zh" is stored as ZH's integer type under LAN, while the URL and token
        // are stored as given.
        assertEquals(SupportedLanguageType.ZH.getType(), SharedPrefUtil.getInt(host.app, SharedPreKey.LAN, 0));
        assertEquals("http://127.0.0.1:1/", SharedPrefUtil.getString(host.app, SharedPreKey.BASE_URL, ""));
        assertEquals("token-1", SharedPrefUtil.getString(host.app, SharedPreKey.TOKEN, ""));
        assertTrue(host.out.toString(), host.out.toString().contains("started " + ScanCollectorActivity.class.getName()));
    }

    @Test
    public void startConfigFillsTheConfigurationAndRoutesToTheApForm() throws Exception {
        host.call("NativeNavigateMoudle", "startConfig", "[\"2301234567\", \"\", \"2\", \"ap\", \"M1\", \"H1\", \"V1\", \"en\", "
                + "\"u1\", \"http://127.0.0.1:1/\", \"token-1\", [{\"scene\": \"wifiAP\", \"type\": \"DOC\", \"fileUrl\": \"http://doc\"}]]");
        // ARouter navigates from its own thread.
        ReactHost.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        host.settle();

        // Each document entry is saved under its scene and type joined by an underscore, here
        // "wifiAP_DOC".
        assertEquals("http://doc", SharedPrefUtil.getString(host.app, "wifiAP_DOC", ""));
        assertEquals("COLLECTOR", com.draradex.configlib.help.WiFiLoggerDataInstance.getInstance().getDeviceType());
        Intent form = host.startedActivities.get(0).getIntent();
        assertEquals("com.draradex.configlib.activity.ApModeWiFiFormDataActivity", form.getComponent().getClassName());
        assertEquals("2301234567", form.getStringExtra("loggerSn"));
        // The form gets the serial as loggerSn and, with "AP_" in front, as loggerSSID.
        assertEquals("AP_2301234567", form.getStringExtra("loggerSSID"));
        assertEquals("2.4GHz,5GHz", form.getStringExtra("loggerFrequencyBrand"));
    }
}
