/*
 * Shows jade products in a RecyclerView, one row per entry in items. onCreateViewHolder inflates
 * the row and checks its four required views before binding. onBindViewHolder fills in name,
 * description and price, and forwards exchange-button taps to onProductClick. items is a plain
 * var, and assigning it does not notify the adapter by itself.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemJadeProductBinding
import com.landevia.todo.R
import com.landevia.todo.api.JadeProductDto

class JadeProductAdapter(
    var items: List<JadeProductDto>,
    val onProductClick: (JadeProductDto) -> Unit
) : RecyclerView.Adapter<BindingViewHolder2>() {

    /**
     * Views are checked in the order button, description, name, price, and the first missing one
     * is named in a NullPointerException, so a layout that drops one fails at inflation.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder2 {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_jade_product, parent, false)
        // Tracks the view being looked up so a missing one can be reported by name
        var missingId = R.id.btn_exchange
        val exchangeButton = view.findViewById<View>(R.id.btn_exchange) as Button?
        if (exchangeButton != null) {
            missingId = R.id.tv_product_desc
            val descView = view.findViewById<View>(R.id.tv_product_desc) as TextView?
            if (descView != null) {
                missingId = R.id.tv_product_name
                val nameView = view.findViewById<View>(R.id.tv_product_name) as TextView?
                if (nameView != null) {
                    missingId = R.id.tv_product_price
                    val priceView = view.findViewById<View>(R.id.tv_product_price) as TextView?
                    if (priceView != null) {
                        // Binding runs only after all four lookups succeed.
                        val binding = ItemJadeProductBinding.bind(view)
                        return BindingViewHolder2(binding)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: BindingViewHolder2, position: Int) {
        val item = items[position]
        with(holder.binding) {
            tvProductName.text = item.name
            // A null description is set to empty text, so a recycled row does not keep the
            // previous item's description.
            tvProductDesc.text = item.description ?: ""
            // The raw price is followed by the currency word, so 120 shows as "120 玉璧".
            tvProductPrice.text = "${item.price} 玉璧"
            // The listener is replaced on each bind and captures this row's item, so recycled
            // holders report the right product.
            btnExchange.setOnClickListener { onProductClick(item) }
        }
    }

    override fun getItemCount(): Int = items.size
}
