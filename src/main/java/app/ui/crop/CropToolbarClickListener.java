/*
 * Handles clicks on crop screen controls of a uCrop activity, with the behaviour fixed by the mode
 * given at construction. Mode 0 applies an aspect-ratio tab, mode 1 rotates the image back to zero
 * degrees, mode 2 rotates it by 90 degrees, and other modes pass the clicked view's id to the
 * activity when that view is not yet selected. Both rotation modes turn the image matrix about the
 * crop rectangle's centre, refresh the angle label, then make the image wrap the crop bounds
 * again.
 */
package app.ui.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.widget.AspectRatioTextView;

import java.util.Locale;

import q5.f_2;

public final class CropToolbarClickListener implements View.OnClickListener {
    public final UCropActivity activity;
    public final int mode;

    public CropToolbarClickListener(UCropActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int id;
        GestureCropImageView imageView;
        switch (mode) {
            case 0:
                q5.c_2 ucropView = this.activity.T;
                // The clicked view must be a ViewGroup whose first child is an
                // AspectRatioTextView, or these casts throw.
                AspectRatioTextView childAt = (AspectRatioTextView) ((ViewGroup) view).getChildAt(0);
                if (view.isSelected()) {
                    float f = childAt.r;
                    if (f != 0.0f) {
                        // Swap the two ratio sides and recompute the ratio
                        float oldT = childAt.t;
                        childAt.t = childAt.u;
                        childAt.u = oldT;
                        // Trace: t=4 and u=3 swap to t=3 and u=4, and r becomes 3/4 = 0.75.
                        childAt.r = childAt.t / oldT;
                    }
                    childAt.n();
                }
                ucropView.setTargetAspectRatio(childAt.r);
                this.activity.T.setImageToWrapCropBounds(true);
                // Selecting a new tab marks only the clicked view as selected and deselects every
                // other view in the activity's list.
                if (!view.isSelected()) {
                    for (View child : this.activity.b0) {
                        child.setSelected(child == view);
                    }
                    break;
                }
                break;
            case 1: {
                imageView = this.activity.T;
                // Negating the current angle undoes the rotation, so an image at 30 degrees is
                // turned by -30; a zero angle skips the matrix work.
                float angle = -imageView.getCurrentAngle();
                RectF cropRect = imageView.B;
                float centerX = cropRect.centerX();
                float centerY = cropRect.centerY();
                if (angle != 0.0f) {
                    Matrix matrix = imageView.g;
                    matrix.postRotate(angle, centerX, centerY);
                    imageView.setImageMatrix(matrix);
                    f_2 listener = imageView.q;
                    if (listener != null) {
                        float[] values = imageView.f;
                        matrix.getValues(values);
                        double skew = values[1];
                        matrix.getValues(values);
                        // Radians to degrees
                        float degrees = (float) -(Math.atan2(skew, values[0]) * 57.29577951308232);
                        // The cast requires the matrix listener to be a ProgressTextListener; any
                        // other implementation throws ClassCastException.
                        TextView angleText = ((ProgressTextListener) listener).activity.c0;
                        if (angleText != null) {
                            angleText.setText(String.format(Locale.getDefault(), "%.1f\u00b0", Float.valueOf(degrees)));
                        }
                    }
                }
                // This runs even when no rotation happened, so the image is re-fitted to the crop
                // rectangle on every click.
                this.activity.T.setImageToWrapCropBounds(true);
                break;
            }
            case 2: {
                imageView = this.activity.T;
                // The step is a fixed 90 degrees, so the zero check below always passes.
                float angle = 90;
                RectF cropRect = imageView.B;
                float centerX = cropRect.centerX();
                float centerY = cropRect.centerY();
                if (angle != 0.0f) {
                    Matrix matrix = imageView.g;
                    matrix.postRotate(angle, centerX, centerY);
                    imageView.setImageMatrix(matrix);
                    f_2 listener = imageView.q;
                    if (listener != null) {
                        float[] values = imageView.f;
                        matrix.getValues(values);
                        double skew = values[1];
                        matrix.getValues(values);
                        // Radians to degrees
                        float degrees = (float) -(Math.atan2(skew, values[0]) * 57.29577951308232);
                        TextView angleText = ((ProgressTextListener) listener).activity.c0;
                        if (angleText != null) {
                            angleText.setText(String.format(Locale.getDefault(), "%.1f\u00b0", Float.valueOf(degrees)));
                        }
                    }
                }
                this.activity.T.setImageToWrapCropBounds(true);
                break;
            }
            default:
                // Clicking a control that is already selected does nothing.
                if (!view.isSelected()) {
                    id = view.getId();
                    Bitmap.CompressFormat outputFormat = UCropActivity.l0;

                    this.activity.F(id);
                    break;
                }
                break;
        }
    }
}
