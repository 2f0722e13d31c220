/*
 * Abstract holder base that adds a public label string and a NONE constant of zero.
 */
package app.todo.layout;

import android.view.View;

public abstract class BaseViewHolder extends androidx.databinding.f_2 {
  public static final int NONE;

  public String label;

  static {
    NONE = 0;
  }

  public BaseViewHolder(View root) {
    super(root);
  }
}
