package com.dianping.logan;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for Logan, Meituan-Dianping's log library (not served). It keeps one plain-text file
 * per day, named yyyy-MM-dd, under the configured path; each entry is one line of time, type and
 * text. Calls before init throw.
 */
public class Logan {
    private static LoganConfig sConfig;

    public static synchronized void init(LoganConfig config) {
        sConfig = config;
        new File(config.path).mkdirs();
        new File(config.cachePath).mkdirs();
    }

    /**
     * Writes one entry to today's file.
     */
    public static synchronized void w(String log, int type) {
        // This writes at once and in plain text; Logan queues each entry for its worker thread and
        // stores it compressed and encrypted.
        long now = System.currentTimeMillis();
        File file = new File(config().path, day(now));
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(now + "\t" + type + "\t" + log + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flushes pending entries; w writes straight to the file, so there are none.
     */
    public static synchronized void f() {
        config();
    }

    /**
     * Hands the file of each date (yyyy-MM-dd) that has one to the runnable, on a worker thread.
     * Today's file is still being written, so a copy named "<date>.copy" in the cache path is sent
     * instead.
     */
    public static void s(String[] dates, SendLogRunnable runnable) {
        LoganConfig config = config();
        String today = day(System.currentTimeMillis());
        new Thread(() -> {
            for (String date : dates) {
                File file = new File(config.path, date);
                if (!file.isFile()) {
                    continue;
                }
                try {
                    if (date.equals(today)) {
                        File copy = new File(config.cachePath, date + ".copy");
                        copy.getParentFile().mkdirs();
                        synchronized (Logan.class) {
                            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                        file = copy;
                    }
                    runnable.send(file);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "logan-send").start();
    }

    private static LoganConfig config() {
        if (sConfig == null) {
            throw new IllegalStateException("Logan.init was not called");
        }
        return sConfig;
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
