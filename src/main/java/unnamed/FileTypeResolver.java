/*
 * Picks a file suffix from an image file's leading bytes, matching the GIF and PNG signatures and
 * defaulting to JPEG.
 */
package unnamed;

import cn.fenbedex.lib.utils.ResultCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells an image file's suffix from its first bytes, since a cached download has none.
 */
public class FileTypeResolver {

    public static void resolveSuffix(String path, ResultCallback<String> callback) {
        byte[] head = new byte[4];
        int n = 0;
        try (InputStream in = new FileInputStream(path)) {
            // Reads at most 4 bytes; n stays 0 when the file can't be opened and is -1 for an
            // empty file.
            n = in.read(head);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The callback runs on the caller's thread before resolveSuffix returns, even after a read
        // error.
        callback.onResult(suffixOf(head, n));
    }

    static String suffixOf(byte[] head, int length) {
        if (length >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return ".gif";
        }
        // Masking with 0xff compares the signed first byte as unsigned.
        if (length >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ".png";
        }
        // Anything unrecognised, including a short or failed read, gives .jpg.
        return ".jpg";
    }
}
