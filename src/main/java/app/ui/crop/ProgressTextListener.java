/*
 * Shows progress values as a whole-number percentage in the activity's label.
 */
package app.ui.crop;

import android.widget.TextView;

import com.yalantis.ucrop.UCropActivity;

import java.util.Locale;

import q5.f_2;

public final class ProgressTextListener implements f_2, r5.a_2 {
    public final UCropActivity activity;
    public final int mode;

    public ProgressTextListener(UCropActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void a(float f) {
        TextView textView = this.activity.d0;
        if (textView != null) {
            // Truncates rather than rounds, so 0.456 becomes 45 and shows as 45%; a missing label
            // is skipped.
            textView.setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf((int) (f * 100.0f))));
        }
    }
}
