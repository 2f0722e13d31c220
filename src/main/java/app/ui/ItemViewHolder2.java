/*
 * Wraps an item view for RecyclerView without adding any fields or behaviour.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder2 extends RecyclerView.ViewHolder {
    public ItemViewHolder2(View view) {
        super(view);
    }
}
