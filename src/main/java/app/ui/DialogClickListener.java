package app.ui;

import android.content.DialogInterface;

import com.landevia.todo.ChallengeCardFragment;

/**
 * Mode 0 leaves the dialog open; every other mode value dismisses it.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogClickListener(int mode) {
        this.mode = mode;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                // Only reads the fragment's static field; the dialog is left as is
                ChallengeCardFragment.Companion companion = ChallengeCardFragment.Companion;
                break;
            default:
                dialogInterface.dismiss();
                break;
        }
    }
}
