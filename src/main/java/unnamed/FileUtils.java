package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the share and pick paths.
 */
public class FileUtils {

    /** Where shared copies of stickers are saved. */
    public static String getSaveDir() {
        // Under the shared Pictures directory, outside the app's own storage.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "duitu");
        return dir.getAbsolutePath();
    }

    /** Makes the file's folders and removes an old file of the same name. */
    public static void prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // Creates any missing folders and leaves existing ones as they are.
            parent.mkdirs();
        }
        if (file.exists()) {
            // Deleted so the next write starts a new file.
            file.delete();
        }
    }

    public static boolean copyFile(String from, String to) {
        // The input is closed here, and copy closes the output.
        try (InputStream in = new FileInputStream(from)) {
            return copy(in, to);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Overwrites to. in is not closed; the caller owns it. Errors are thrown, unlike in copyFile.
     */
    public static boolean copy(InputStream in, String to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readBytes(String path) {
        File file = new File(path);
        // Sized from the length up front. If the file is shorter when read, the end of the array
        // stays zero.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // End of stream before the array is full.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A readable file holding the asset name, copied into the app's files once. */
    public static String getAssetFilePath(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // Copied only the first time. After that the existing file is used as it is.
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open(name)) {
                copy(in, file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                // null when the asset can't be opened or copied.
                return null;
            }
        }
        return file.getAbsolutePath();
    }
}
