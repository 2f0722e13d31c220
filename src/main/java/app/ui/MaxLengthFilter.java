package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

public final class MaxLengthFilter implements InputFilter {
    public final int max;

    public MaxLengthFilter(int max) {
        this.max = max;
    }

    // Accepts the edit only if the resulting text is a number between 1 and max
    @Override
    public final CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
        try {
            String existing = spanned != null ? spanned.toString() : "";
            StringBuilder sb = new StringBuilder(existing);
            // The candidate is the old text with the edited range replaced by the insertion, e.g. "1"
            // plus "5" gives 15.
            sb.replace(dstart, dend, charSequence != null ? charSequence.subSequence(start, end).toString() : "");
            String text = sb.toString();
            // An empty result, such as after deleting everything, is allowed.
            if (text.length() == 0) {
                return null;
            }
            int value = Integer.parseInt(text);
            if (value <= max && 1 <= value) {
                return null;
            }
            // Returning "" rejects the insertion and null accepts it; values beyond int range fail
            // parsing and are rejected.
            return "";
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
