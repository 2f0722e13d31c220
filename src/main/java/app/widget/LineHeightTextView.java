/*
 * Text view that, after a text appearance is applied, also applies a line height taken from that
 * appearance style. The lookup runs only when the theme's textAppearanceLineHeightEnabled boolean
 * resolves to true, which is also the default when the attribute is unset. It reads the platform
 * lineHeight attribute first, then the library's lineHeight, and sets the first non-negative pixel
 * size it finds.
 */
package app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.landevia.todo.R;

public final class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
    }

    @Override
    public final void setTextAppearance(Context context, int textAppearanceResId) {
        super.setTextAppearance(context, textAppearanceResId);
        // -1 means "not found". It stays -1 when the feature is off or when neither attribute is
        // set, and then setLineHeight is skipped.
        int lineHeight = -1;
        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
                    textAppearanceResId, com.google.android.material.R.styleable.MaterialTextAppearance);

            Context viewContext = getContext();
            // Take the first line height dimension that is set
            int[] attrs = {com.google.android.material.R.styleable.MaterialTextAppearance_android_lineHeight, com.google.android.material.R.styleable.MaterialTextAppearance_lineHeight};
            int i = 0;
            // The loop stops at the first attribute that yields a size of zero or more, so the
            // platform attribute wins when both are set.
            while (i < attrs.length && lineHeight < 0) {
                lineHeight = MaterialResources.getDimensionPixelSize(viewContext, styledAttrs, attrs[i], -1);
                i++;
            }
            // The TypedArray is recycled only after every read from it is done.
            styledAttrs.recycle();
        }
        if (lineHeight >= 0) setLineHeight(lineHeight);
    }
}
