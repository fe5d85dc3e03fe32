package com.calsaria.daltelix.module.netconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calsaria.daltelix.module.netconfig.igen.IgenConfigNetModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.torvonix.host.ReactHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;

/**
 * JS IGENBleNetConfigManager.startConfigurationManager: the SDK's key check stays in force.
 */
@RunWith(RobolectricTestRunner.class)
public class IgenConfigNetModuleTest {
    private final CloudServer cloud = new CloudServer();

    @After
    public void tearDown() {
        cloud.stop();
        System.clearProperty("bleconfig.server");
    }

    @Test
    public void startNeedsSsidAndSnThenAnswersTheKeyCheck() throws Exception {
        System.setProperty("bleconfig.server", cloud.start());
        ReactHost host = new ReactHost();
        // The host's ReadableMap argument (JavaOnlyMap.from) does not build here: the map is made
        // as JS would hand it.
        IgenConfigNetModule module = (IgenConfigNetModule) host.module("IGENBleNetConfigManager");
        List<String> out = new ArrayList<>();
        Callback callback = args -> out.add("code " + ((ReadableMap) args[0]).getInt("code"));

        module.startConfigurationManager(JavaOnlyMap.of("wifiSsid", "Home", "wifiPwd", "p"), callback);
        module.startConfigurationManager(JavaOnlyMap.of("sn", "2712345678"), callback);
        module.startConfigurationManager(JavaOnlyMap.of("wifiSsid", "Home", "wifiPwd", "p", "sn", "2712345678"), callback);
        for (int i = 0; i < 300 && out.size() < 3; i++) {
            host.settle();
        }

        assertEquals(List.of("code -1", "code -1", "code -1000"), out);
        assertTrue(cloud.requests.toString(), cloud.requests.contains("POST /deviceConfig-s/sdk/check"));
    }
}
