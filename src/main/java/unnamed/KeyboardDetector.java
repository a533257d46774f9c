package unnamed;

import android.content.Context;

/**
 * Tells from a view's size changes whether the soft keyboard is up: the view is then shorter than
 * the tallest height it has had by more than a quarter of the screen.
 */
public class KeyboardDetector {

    private final int threshold;
    private int maxHeight;
    private boolean keyboardShown;

    public KeyboardDetector(Context context) {
        // A quarter of the screen height in pixels.
        threshold = context.getResources().getDisplayMetrics().heightPixels / 4;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            // A new width starts the tallest-height record again.
            maxHeight = 0;
        }
        maxHeight = Math.max(maxHeight, h);
        // For example, on a 2000 px screen the threshold is 500. With a tallest height of 1800 and
        // a current height of 1100, the 700 px drop counts as the keyboard.
        keyboardShown = maxHeight - h > threshold;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }
}
