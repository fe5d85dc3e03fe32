/*
 * Calls startConfigurationManager on the IGENBleNetConfigManager module through a ReactHost. A
 * local CloudServer runs behind it, and its address is placed in bleconfig.server before the host
 * is created. A call missing sn or wifiSsid is answered at once with code -1. A complete call is
 * answered only later, after the cloud has received the check request.
 */
package com.calsaria.daltelix.module.netconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvonix.host.ReactHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        // Without sn, the answer comes straight back from host.call and no cloud request is
        // involved.
        assertEquals(List.of("callback [{\"code\":-1}]"), host.call("IGENBleNetConfigManager",
                "startConfigurationManager", "[{\"wifiSsid\":\"Home\",\"wifiPwd\":\"p\"}]"));
        assertEquals(List.of("callback [{\"code\":-1}]"), host.call("IGENBleNetConfigManager",
                "startConfigurationManager", "[{\"sn\":\"2712345678\"}]"));
        int from = host.out.size();
        host.call("IGENBleNetConfigManager", "startConfigurationManager",
                "[{\"wifiSsid\":\"Home\",\"wifiPwd\":\"p\",\"sn\":\"2712345678\"}]");
        // Runs up to 300 settle() rounds until the asynchronous callback lands in host.out.
        for (int i = 0; i < 300 && host.out.size() == from; i++) {
            host.settle();
        }

        // -1000 is the answer the key check gives here, and the request list shows that the check
        // was actually posted.
        assertEquals(List.of("callback [{\"code\":-1000}]"), host.out.subList(from, host.out.size()));
        assertTrue(cloud.requests.toString(), cloud.requests.contains("POST /deviceConfig-s/sdk/check"));
    }
}
