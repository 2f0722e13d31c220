/*
 * Dialog button handler whose behaviour is fixed by mode: mode 0 leaves the dialog open, and any
 * other mode dismisses it, whichever button index was clicked.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogClickListener(int mode) {
        this.mode = mode;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                // The dialog is left as is
                break;
            default:
                dialogInterface.dismiss();
                break;
        }
    }
}
