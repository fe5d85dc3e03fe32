/*
 * Reads a whole asset into a UTF-8 string, turning any read failure into an empty string so
 * callers get no exception.
 */
package com.draradex.localmode.deye_5408_full.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return the asset's text, or "" when it cannot be read
     */
    public static String readTxtFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read gives -1 at the end of the asset, which ends the loop; decoding only after all
            // bytes are copied keeps multi-byte characters that span two buffers whole.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w("FileUtils", "cannot read " + fileName, e);
            return "";
        }
    }
}
