package cn.fenbedex.duitu.setting;

/**
 * Receives the request code and whether it was granted.
 */
public interface PermissionResultCallback {
    public void onResult(int requestCode, boolean result);
}
