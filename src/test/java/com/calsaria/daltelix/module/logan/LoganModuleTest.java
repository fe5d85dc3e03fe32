/*
 * Checks that the LoganManager module uploads the day's log to a local LogUploadServer and reports
 * the outcome through a callback. start() points the app at the server through the logan.uploadUrl
 * property, starts the app's third-party SDKs and logs one line. upload() then calls
 * uploadLogWithUserId and polls host.out for the answer. tearDown() clears the property and stops
 * the server.
 */
package com.calsaria.daltelix.module.logan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvonix.MainApplication;
import com.torvonix.host.ReactHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LogUploadServer;

@RunWith(RobolectricTestRunner.class)
public class LoganModuleTest {
    private LogUploadServer server;
    private ReactHost host;

    /** Starts the app with the upload server knowing the given secret, and logs one line. */
    private void start(String serverSecret) throws Exception {
        server = new LogUploadServer(serverSecret);
        // The property is set before the host and initThirdSDK run, so the URL is already in place
        // when the app starts.
        System.setProperty("logan.uploadUrl", server.start());
        host = new ReactHost();
        MainApplication.initThirdSDK();
        host.call("LoganManager", "logInfo", "[\"inverter 2107 connected\"]");
    }

    /** Uploads today's log and waits for the callback, which comes from Logan's thread. */
    private String upload(String userId) throws Exception {
        // Records the output index before the call, so only entries added after it count as this
        // upload's answer.
        int from = host.out.size();
        host.call("LoganManager", "uploadLogWithUserId", "[\"" + userId + "\"]");
        // Polls up to 200 times at 100 ms, about 20 s, until anything new shows up in host.out.
        for (int i = 0; i < 200 && host.out.size() == from; i++) {
            Thread.sleep(100);
        }
        // host.out is written from another thread, so the copy is taken while holding the host's
        // lock.
        synchronized (host) {
            return host.out.subList(from, host.out.size()).toString();
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("logan.uploadUrl");
        server.stop();
    }

    @Test
    public void uploadSendsTodaysLogSigned() throws Exception {
        start("YOUR_SECRET_KEY");

        // A callback of 1 means the server accepted the upload. The body must contain the logged
        // line in its tab-separated form.
        assertEquals("[callback [1]]", upload("u1"));
        assertEquals(1, server.uploads.size());
        assertEquals("u1", server.uploads.get(0).unionId);
        assertTrue(server.uploads.get(0).body, server.uploads.get(0).body.contains("\t2\tinverter 2107 connected\n"));
    }

    @Test
    public void aRefusedUploadAnswersZero() throws Exception {
        start("another secret");

        // With a different server secret, the callback carries 0 and the server keeps no upload.
        assertEquals("[callback [0]]", upload("u1"));
        assertEquals(0, server.uploads.size());
    }
}
