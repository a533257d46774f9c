/*
 * Runs as a short-lived bridge to the system image picker. onCreate starts the picker, and
 * onActivityResult copies the chosen content into files/picked. It returns the copy's path as the
 * url extra, or RESULT_CANCELED, and then finishes. keepCopy either decodes the image and cuts a
 * centered square PNG, or copies the raw bytes and renames the file with the suffix that
 * FileTypeResolver reports.
 */
package cn.fenbedex.duitu.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.fenbedex.lib.utils.ResultCallback;

import unnamed.FileTypeResolver;
import unnamed.FileUtils;

/**
 * Asks the system picker for an image, keeps a copy in the app's files (cut to a square when the
 * caller asks for a crop) and returns its path as the "url" extra.
 */
public class WaImageSelectActivity extends Activity {

    public static final int requestCodePick = 3001;
    public static final int requestCodeCrop = 3002;
    /** Set by the caller of requestCodeCrop. */
    public static final String EXTRA_CROP = "crop";

    private static final int requestCodeSystem = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a recreation the picker launched earlier is still pending,
        // so starting it again would open a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, requestCodeSystem);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        // A cancelled pick, a null intent or a missing Uri all skip the copy and end as
        // RESULT_CANCELED below.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = keepCopy(data.getData(), getIntent().getBooleanExtra(EXTRA_CROP, false));
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("url", path));
        }
        finish();
    }

    private String keepCopy(Uri uri, boolean crop) {
        File dir = new File(getFilesDir(), "picked");
        // The timestamp gives each pick its own name; the extension is added later, either .png
        // for crops or the resolved suffix.
        final String base = new File(dir, "image" + System.currentTimeMillis()).getAbsolutePath();
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            if (crop) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    return null;
                }
                // For a 400x300 bitmap, size is 300 and the offsets are (400-300)/2=50 and 0, so
                // the middle 300x300 is kept.
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                        (bitmap.getHeight() - size) / 2, size, size);
                FileUtils.prepareFile(base + ".png");
                try (OutputStream out = new FileOutputStream(base + ".png")) {
                    square.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return base + ".png";
            }
            FileUtils.prepareFile(base);
            FileUtils.copy(in, base);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The suffix only arrives through the callback, so this array carries it out; the rename
        // below assumes resolveSuffix calls back before it returns.
        final String[] named = new String[1];
        FileTypeResolver.resolveSuffix(base, new ResultCallback<String>() {
            @Override
            public void onResult(String suffix) {
                named[0] = base + suffix;
            }
        });
        // If the rename fails, the copy keeps its bare timestamp name and that path is returned.
        return new File(base).renameTo(new File(named[0])) ? named[0] : base;
    }
}
