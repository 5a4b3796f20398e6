/*
 * Reads a whole asset into memory and decodes it.
 */
package app.audio;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * Reads an asset as UTF-8 text; null where it cannot be read.
     */
    public static String readFile(Context context, String assetName) {
        // Try-with-resources closes the asset stream on both the success path and the failure
        // path.
        try (InputStream input = context.getAssets().open(assetName)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            // Decoding happens once at the end, so a multibyte character split across two
            // 4096-byte reads stays whole.
            return output.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
