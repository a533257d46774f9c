package cn.fenbedex.duitu.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import cn.fenbedex.lib.utils.Log2;
import cn.fenbedex.lib.utils.StatusBarUtil;

import unnamed.FloatWindowController;

/**
 * Translucent helper activity that starts a permission request from a non-activity context, passes
 * the result to PermissionManager and finishes.
 */
public class WaPermissionActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StatusBarUtil.isKitKatOrLater()) {
            // Lets the content draw under the status bar so the activity does not visibly cover
            // the screen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (StatusBarUtil.isLollipopOrLater()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }


        // 1001: accessibility settings, 1002: storage permission
        int type = getIntent().getIntExtra("event", 0);

        if (type == 1001) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // The settings screen gives no grant result, so the return is reported by request code
            // alone.
            startActivityForResult(intent, 1001);
        } else if (type == 1002) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1002);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            Log2.info("result" + resultCode);

            // The result is reported as granted only while DuituAccessibilityService is connected
            // (it sets the flag); otherwise the float window is also hidden.
            if (PermissionManager.getInstance().isServiceConnected()) {
                PermissionManager.getInstance().notifyResult(1001, true);
            } else {
                PermissionManager.getInstance().notifyResult(1001, false);
                FloatWindowController.getInstance().hide();
            }
        }
        // Finishes for every request code, including unknown ones.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // An empty result array, as when the request is cancelled, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PermissionManager.getInstance().notifyResult(requestCode, true);
        } else {
            PermissionManager.getInstance().notifyResult(requestCode, false);
        }
        finish();
    }

    public void requestPermission(String permission, int requestCode) {
        String[] permissions = new String[]{permission};

        // Below API 23 permissions are granted at install, so this reports success at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Success here is always reported under 1002, whatever requestCode was passed in.
            PermissionManager.getInstance().notifyResult(1002, true);
        } else if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            PermissionManager.getInstance().notifyResult(1002, true);
        }
    }
}
