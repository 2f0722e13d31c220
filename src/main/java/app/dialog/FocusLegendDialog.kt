package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import app.zalvebex.TodoDistributionAdapter
import com.landevia.todo.R
import app.model.wrapper.FocusDistributionLegendRow
import com.landevia.todo.databinding.FocusDistributionLegendAllBinding

class FocusLegendDialog : DialogFragment() {
  @JvmField
  var binding: FocusDistributionLegendAllBinding? = null

  @JvmField
  var legendItems: List<FocusDistributionLegendRow> = emptyList()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    binding = FocusDistributionLegendAllBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onStart() {
    super.onStart()
    // Sizes are recomputed on each start: a 1080 x 2400 screen gives 972 x 1728 pixels.
    val width = (resources.displayMetrics.widthPixels * DIALOG_WIDTH_RATIO).toInt()
    val height = (resources.displayMetrics.heightPixels * DIALOG_HEIGHT_RATIO).toInt()
    dialog?.window?.setLayout(width, height)
    dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    binding!!.tvDialogTitle.text = getString(R.string.focus_distribution_legend_all_title)
    val adapter = TodoDistributionAdapter(0)
    binding!!.rvLegendAll.apply {
      layoutManager = GridLayoutManager(requireContext(), 2)
      this.adapter = adapter
    }
    // The rows are submitted after the grid layout manager and adapter are attached, so they are
    // laid out two per row.
    adapter.submitList(legendItems)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return Dialog(requireContext()).apply {
      setCanceledOnTouchOutside(true)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  companion object {
    fun newInstance(items: List<FocusDistributionLegendRow>) = FocusLegendDialog().apply { legendItems = items }

    private const val DIALOG_WIDTH_RATIO = 0.9
    private const val DIALOG_HEIGHT_RATIO = 0.72f
  }
}
