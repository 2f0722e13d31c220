package app.ui;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
    /**
     * Pass false to let back presses reach other callbacks or the default.
     */
    public BackPressCallback(boolean enabled) {
        super(enabled);
    }

    // Consumes the back press without any action
    @Override
    public final void handleOnBackPressed() {
    }
}
