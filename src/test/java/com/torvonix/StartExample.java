/*
 * Boots the app's MainApplication through ReactHost and reports what it registered: the
 * application class, how many core modules there are, each native module and view manager, and the
 * lines the host wrote while booting. It then sends each call line of a text file to
 * ReactHost.call and appends the answers. run returns all of this as lines, so StartTest can check
 * it and the start test can print it.
 */
package com.torvonix;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import com.torvonix.host.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: boots the real MainApplication under Robolectric, creates what its package list
 * registers, and performs the JS-side calls of a text file (-Dcalls=..., one
 * "Module.method [JSON arguments]" a line), printing every answer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * The file is read from a path relative to the working directory, so the test must run from
     * the module root.
     */
    public static final String DEFAULT_CALLS = "src/test/resources/start/calls.txt";

    @Test
    public void start() throws Exception {
        // The calls system property chooses another call file. Without it, the default file is
        // used.
        for (String line : run(Files.readAllLines(Paths.get(System.getProperty("calls", DEFAULT_CALLS))))) {
            System.out.println(line);
        }
    }

    public static List<String> run(List<String> calls) throws Exception {
        ReactHost host = new ReactHost();
        List<String> out = new ArrayList<>();
        out.add("application " + host.app.getClass().getName());
        out.add("react native modules " + host.coreModuleNames.size());
        for (NativeModule module : host.modules) {
            out.add("module " + module.getName());
        }
        for (ViewManager viewManager : host.viewManagers) {
            out.add("view manager " + viewManager.getName());
        }
        // host.out holds what the host produced before any call, such as events sent during
        // start-up.
        out.addAll(host.out);
        for (String call : calls) {
            call = call.trim();
            // Blank lines and lines starting with # are skipped, so the call file can carry
            // comments.
            if (call.isEmpty() || call.startsWith("#")) {
                continue;
            }
            int space = call.indexOf(' ');
            // The text before the first space names Module.method, and the rest is the JSON
            // argument array. A line with no arguments is sent "[]".
            String target = space < 0 ? call : call.substring(0, space);
            int dot = target.indexOf('.');
            // Each call is echoed with "> " ahead of its answers, so the output shows which lines
            // answer which call.
            out.add("> " + call);
            out.addAll(host.call(target.substring(0, dot), target.substring(dot + 1), space < 0 ? "[]" : call.substring(space + 1)));
        }
        return out;
    }
}
