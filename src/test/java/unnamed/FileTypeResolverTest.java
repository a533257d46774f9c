/*
 * Checks that FileTypeResolver.resolveSuffix chooses a file suffix from a file's leading bytes.
 * Each header is written to a temporary file, and the test captures the suffix handed to the
 * callback.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileTypeResolverTest {

    /**
     * Returns what the callback received before resolveSuffix returned. The one-slot array lets
     * the lambda store the value, and it stays null if the callback never ran by then.
     */
    private static String suffix(byte[] head) throws Exception {
        File file = File.createTempFile("cached", "");
        Files.write(file.toPath(), head);
        final String[] result = new String[1];
        FileTypeResolver.resolveSuffix(file.getPath(), value -> result[0] = value);
        file.delete();
        return result[0];
    }

    @Test
    public void suffixComesFromTheFirstBytes() throws Exception {
        assertEquals(".gif", suffix("GIF89a...".getBytes()));
        assertEquals(".png", suffix(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10}));
        assertEquals(".jpg", suffix(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, 0}));
        // A header cut to two bytes and an empty file are both expected to fall back to .jpg, the
        // same answer as a real JPEG start.
        assertEquals(".jpg", suffix(new byte[]{'G', 'I'}));
        assertEquals(".jpg", suffix(new byte[0]));
    }
}
