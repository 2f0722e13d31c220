package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.SimpleItemBinding
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.DispatchingClickListener
import com.landevia.todo.R
import com.landevia.todo.api.JadeProductDto

/**
 * items is a plain var, so replacing it needs a notify call before the list redraws.
 */
class JadeProductAdapter(
    var items: List<JadeProductDto>,
    val onProductClick: (JadeProductDto) -> Unit
) : RecyclerView.Adapter<BindingViewHolder2>() {

    /**
     * All four views are required. A missing one ends in a NullPointerException that names it, not
     * a later cast failure.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder2 {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_jade_product, parent, false)
        // Tracks the view being looked up so a missing one can be reported by name
        var missingId = R.id.btn_exchange
        val exchangeButton = com.bumptech.glide.c_2.t(view, R.id.btn_exchange) as Button?
        if (exchangeButton != null) {
            missingId = R.id.tv_product_desc
            val descView = com.bumptech.glide.c_2.t(view, R.id.tv_product_desc) as TextView?
            if (descView != null) {
                missingId = R.id.tv_product_name
                val nameView = com.bumptech.glide.c_2.t(view, R.id.tv_product_name) as TextView?
                if (nameView != null) {
                    missingId = R.id.tv_product_price
                    val priceView = com.bumptech.glide.c_2.t(view, R.id.tv_product_price) as TextView?
                    if (priceView != null) {
                        val binding = SimpleItemBinding(
                            view as MaterialCardView,
                            exchangeButton,
                            descView,
                            nameView,
                            priceView,
                            18,
                        )
                        return BindingViewHolder2(binding)
                    }
                }
            }
        }
        // Reached only when a lookup returned null, and missingId then names that view. For
        // example, a layout without tv_product_name reports that resource name.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: BindingViewHolder2, position: Int) {
        val item = items[position]
        with(holder.binding) {
            (thirdView as TextView).text = item.name
            (secondView as TextView).text = item.description ?: ""
            (fourthView as TextView).text = "${item.price} 玉璧"
            (firstView as Button).setOnClickListener(DispatchingClickListener(6, this@JadeProductAdapter, item))
        }
    }

    override fun getItemCount(): Int = items.size
}
