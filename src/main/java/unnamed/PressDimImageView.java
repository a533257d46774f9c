package unnamed;

import android.content.Context;

/**
 * An icon button that is dimmed while pressed.
 */
public class PressDimImageView extends IconButton {

    public PressDimImageView(Context context) {
        super(context);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Half opacity while pressed, full again on release.
        setAlpha(pressed ? 0.5f : 1f);
    }
}
