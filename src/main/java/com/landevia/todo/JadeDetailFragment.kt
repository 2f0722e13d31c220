/*
 * Shows a jade balance, a list of jade events and a list of exchangeable products, with each list
 * cut to three rows until its button expands it. The view model's LiveData drive the screen:
 * observers registered in onViewCreated push the balance, events and products into the views, and
 * loadAll runs there and again on every resume. Tapping a product checks the cached balance, asks
 * for confirmation, and then calls exchange with success and error callbacks that show toasts. The
 * binding exists only between onCreateView and onDestroyView, so any code that touches it must run
 * inside that window.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.landevia.todo.api.JadeEventDto
import com.landevia.todo.api.JadeProductDto
import com.landevia.todo.viewmodel.JadeViewModel
import com.landevia.todo.databinding.FragmentJadeDetailBinding
import app.dialog.JadeRulesDialog
import app.ui.JadeEventAdapter
import app.ui.JadeProductAdapter

class JadeDetailFragment : Fragment() {
    private var _binding: FragmentJadeDetailBinding? = null
    /**
     * Non-null accessor over _binding; it throws if used after onDestroyView has set _binding to
     * null.
     */
    private val binding get() = _binding!!
    internal val viewModel: JadeViewModel by viewModels()
    /**
     * Expansion flags flipped by the expand buttons; kept as fields so later observer updates keep
     * the current choice. They are plain fields, so a recreated fragment starts collapsed again.
     */
    internal var showAllEvents = false
    internal var showAllProducts = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentJadeDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_jade_detail, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_jade_rules -> {
                JadeRulesDialog().show(parentFragmentManager, "JadeRulesDialog")
                true
            }
            else -> false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the rules action never appears.
        setHasOptionsMenu(true)

        (requireActivity() as MainActivity).setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { findNavController().popBackStack() }

        binding.rvJadeEvents.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(requireContext())
        binding.rvJadeEvents.adapter = JadeEventAdapter(emptyList())

        // Re-renders from the last cached events instead of reloading; before the first emission
        // the null value becomes an empty list.
        binding.btnJadeEventsExpand.setOnClickListener {
            showAllEvents = !showAllEvents
            updateEvents(viewModel.eventsLive.value ?: emptyList())
        }

        binding.rvJadeProducts.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(requireContext())
        // Each row click is routed to onProductClick, which does the balance check and
        // confirmation.
        binding.rvJadeProducts.adapter = JadeProductAdapter(emptyList()) { product ->
            onProductClick(product)
        }

        binding.btnJadeProductsExpand.setOnClickListener {
            showAllProducts = !showAllProducts
            updateProducts(viewModel.productsLive.value ?: emptyList())
        }

        viewModel.balanceLive.observe(viewLifecycleOwner) { balance ->
            binding.tvJadeBalance.text = "${balance ?: 0}"
        }
        viewModel.eventsLive.observe(viewLifecycleOwner) { events ->
            updateEvents(events ?: emptyList())
        }
        viewModel.productsLive.observe(viewLifecycleOwner) { products ->
            updateProducts(products ?: emptyList())
        }
        viewModel.exchangeResultLive.observe(viewLifecycleOwner) { result ->
            if (result != null) {
                Toast.makeText(requireContext(), result, Toast.LENGTH_SHORT).show()
            }
        }

        viewModel.loadAll()
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadAll()
    }

    override fun onDestroyView() {
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        super.onDestroyView()
        _binding = null
    }

    internal fun updateEvents(events: List<JadeEventDto>) {
        // With 5 events and the list collapsed, take(3) shows the first 3 and the button reads
        // "(5条)". With 3 or fewer, all rows show whatever the flag is.
        val displayed = if (showAllEvents || events.size <= 3) events else events.take(3)
        (binding.rvJadeEvents.adapter as JadeEventAdapter).apply {
            items = displayed
            notifyDataSetChanged()
        }

        val hasMore = events.size > 3
        // The button is hidden at 3 or fewer items, so the toggle can only be reached when rows
        // are actually cut.
        binding.btnJadeEventsExpand.visibility = if (hasMore) View.VISIBLE else View.GONE
        binding.btnJadeEventsExpand.text = if (showAllEvents) "收起" else "展开查看全部 (${events.size}条)"
    }

    internal fun updateProducts(products: List<JadeProductDto>) {
        // Same three-row rule as updateEvents, e.g. 4 products collapsed shows 3 and the button
        // reads "(4个)".
        val displayed = if (showAllProducts || products.size <= 3) products else products.take(3)
        (binding.rvJadeProducts.adapter as JadeProductAdapter).apply {
            items = displayed
            notifyDataSetChanged()
        }

        val hasMore = products.size > 3
        binding.btnJadeProductsExpand.visibility = if (hasMore) View.VISIBLE else View.GONE
        binding.btnJadeProductsExpand.text =
            if (showAllProducts) "收起" else "展开查看全部 (${products.size}个)"
    }

    private fun onProductClick(product: JadeProductDto) {
        // Uses the last observed balance. Before the first load it is null and counts as 0, so any
        // product with a positive price is refused until the balance arrives.
        val balance = viewModel.balanceLive.value ?: 0
        if (balance < product.price) {
            Toast.makeText(requireContext(), "玉璧不足", Toast.LENGTH_SHORT).show()
            return
        }
        // The message appends the product description after a blank line, or nothing when the
        // description is null.
        AlertDialog.Builder(requireContext())
            .setTitle("兑换确认")
            .setMessage("确定使用 ${product.price} 玉璧兑换「${product.name}」？\n\n${product.description ?: ""}")
            .setPositiveButton("确定") { _, _ ->
                viewModel.exchange(
                    product,
                    { code: String? ->
                        val msg = if (!code.isNullOrBlank()) "兑换成功，奖券号码：$code" else "兑换成功"
                        // A coupon code is shown longer so it can be noted down
                        Toast.makeText(
                            requireContext(),
                            msg,
                            if (code.isNullOrBlank()) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
                        ).show()
                    },
                    { error: String ->
                        Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
                    }
                )
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
