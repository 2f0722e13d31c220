/*
 * Holds one TextView taken from the inflated layout and registers itself on the root view under
 * the dataBinding tag key.
 */
package app.todo.layout;

import android.view.View;
import android.widget.TextView;

import com.landevia.todo.R;

public final class TextItemViewHolder extends BaseViewHolder {
  public long dirtyFlags = -1L;

  public final TextView titleView;

  public TextItemViewHolder(View root) {
    this(root, mapBindings(root));
  }

  private TextItemViewHolder(View root, Object[] bindings) {
    super(root);
    this.titleView = (TextView) bindings[0];
    this.titleView.setTag(null);
    root.setTag(R.id.dataBinding, this);
    synchronized(this) {
      // Replaces the initial -1 from the field initializer with 0x2 while holding the object's
      // lock, before Z runs.
      dirtyFlags = 0x2L;
    }
    Z();
  }

  // Collects the bound views of the layout before the base class is constructed.
  private static Object[] mapBindings(View root) {
    final Object[] bindings = new Object[1];
    androidx.databinding.f_2.Y(root, bindings, true);
    return bindings;
  }
}
