package unnamed;

/**
 * Waits for the next successful login.
 */
public interface LoginCallback {
    void onLoginSuccess();
}
