/*
 * Immutable pair of references to a RecyclerView and a TextView, both set once by the constructor
 * from its arguments.
 */
package app.todo.layout;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ListItemBinding {
  public final RecyclerView listView;

  public final TextView textView;

  public ListItemBinding(LinearLayout rootView, RecyclerView listView,
      TextView textView, int variant) {
    this.listView = listView;
    this.textView = textView;
  }
}
