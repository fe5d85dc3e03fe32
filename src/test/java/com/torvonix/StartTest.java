/*
 * Runs StartExample over the default call file and checks four output lines: the booted
 * application class, the registered NativeLifecycleModule, the lifecycle event sent when the host
 * resumes, and one promise resolved to "deye". Output lines are matched exactly, so any change in
 * the printed wording of StartExample or ReactHost breaks this test.
 */
package com.torvonix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startBootsTheAppAndAnswersTheExampleCalls() throws Exception {
        List<String> out = StartExample.run(Files.readAllLines(Paths.get(StartExample.DEFAULT_CALLS)));

        // The whole output becomes the failure message, so a failing check shows everything that
        // was printed.
        assertTrue(out.toString(), out.contains("application com.torvonix.MainApplication"));
        assertTrue(out.toString(), out.contains("module NativeLifecycleModule"));
        // The host resumed: NativeLifecycleModule tells JS.
        assertTrue(out.toString(), out.contains("event RCTDeviceEventEmitter emit \"Solarman_Resp\" {\"lifecycle\":\"onHostResume\"}"));
        // The channel comes from the manifest's meta-data.
        assertTrue(out.toString(), out.contains("promise resolve \"deye\""));
    }
}
