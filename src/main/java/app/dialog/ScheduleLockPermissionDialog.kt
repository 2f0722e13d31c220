/*
 * Presents a dialog of device permission rows, each with a status label and a button that passes
 * its index to PermissionClickListener. onCreateDialog reads the mode and optional title and
 * subtitle resources from arguments, inflates the binding, and refreshes the statuses before
 * building the AlertDialog. onResume refreshes them again, and Done refreshes them before firing
 * index 5. onDismissed runs on every dismissal.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import android.content.DialogInterface
import com.landevia.todo.R
import app.helper.DevicePermissions
import com.landevia.todo.databinding.DialogScheduleLockPermissionBinding

class ScheduleLockPermissionDialog : DialogFragment() {

  /**
   * This is read from arguments in onCreateDialog; a value of 2 makes the overlay row visible, and
   * any other value hides it.
   */
  @JvmField
  var mode: Int = 1

  @JvmField
  var titleRes: Int? = null

  @JvmField
  var subtitleRes: Int? = null

  @JvmField
  var onConfirm: (() -> Unit)? = null

  @JvmField
  var onDismissed: (() -> Unit)? = null

  @JvmField
  var binding: DialogScheduleLockPermissionBinding? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    mode = arguments?.getInt("mode", 1) ?: 1
    // getInt returns 0 for a missing key, so INITIAL_VALUE marks the resource as absent and the
    // layout's own text is kept.
    titleRes = arguments?.getInt("title_res")?.takeIf { it != INITIAL_VALUE }
    subtitleRes = arguments?.getInt("subtitle_res")?.takeIf { it != INITIAL_VALUE }
    // The binding is inflated here rather than in onCreateView because its root is passed to
    // AlertDialog.Builder.setView below.
    binding = DialogScheduleLockPermissionBinding.inflate(layoutInflater)

    titleRes?.let(binding!!.tvPermissionTitle::setText)
    subtitleRes?.let(binding!!.tvPermissionSubtitle::setText)
    binding!!.btnOverlay.setOnClickListener(PermissionClickListener(this, 0))
    binding!!.btnUsageStats.setOnClickListener(PermissionClickListener(this, 1))
    binding!!.btnAutoStart.setOnClickListener(PermissionClickListener(this, 2))
    binding!!.btnBackgroundPopup.setOnClickListener(PermissionClickListener(this, 3))
    binding!!.btnBatteryOptimization.setOnClickListener(PermissionClickListener(this, 4))
    binding!!.btnCancel.setOnClickListener {
      dismiss()
    }
    binding!!.btnDone.setOnClickListener {
      refreshStatuses()
      // The labels are refreshed first, then the tapped view is passed to a
      // PermissionClickListener with index 5.
      PermissionClickListener(this, 5).onClick(it)
    }
    refreshStatuses()

    return AlertDialog.Builder(requireContext()).apply {
      setView(binding!!.root)
      setCancelable(false)
    }.create()
  }

  override fun onResume() {
    super.onResume()
    // Statuses are read again each time the fragment resumes, so changes made while it was paused
    // appear without reopening the dialog.
    refreshStatuses()
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    onDismissed?.invoke()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  fun refreshStatuses() {
    val status = DevicePermissions.getPermissionStatus(requireContext())
    setGrantedStatus(binding!!.tvOverlayStatus, status.hasOverlay)
    setGrantedStatus(binding!!.tvUsageStatsStatus, status.hasUsageStats)
    setTriStateStatus(binding!!.tvAutoStartStatus, status.hasMiuiBackgroundStart)
    setTriStateStatus(binding!!.tvBackgroundPopupStatus, status.hasVivoBgStart)
    setGrantedStatus(binding!!.tvBatteryOptimizationStatus, status.hasBatUnrestricted)
    binding!!.llUsageStats.visibility = android.view.View.VISIBLE
    // The overlay row is only shown in mode 2.
    binding!!.llOverlay.visibility = if (mode == 2) {
      android.view.View.VISIBLE
    } else {
      android.view.View.GONE
    }
    // The auto-start and background-popup rows depend only on this brand check, not on their own
    // status.
    val showExtraControl = DevicePermissions.isAggressiveBrand()
    binding!!.llAutoStart.visibility =
      if (showExtraControl) android.view.View.VISIBLE else android.view.View.GONE
    binding!!.llBackgroundPopup.visibility =
      if (showExtraControl) android.view.View.VISIBLE else android.view.View.GONE
    // The battery row disappears once unrestricted, so its granted label is never visible.
    binding!!.llBatteryOptimization.visibility = if (status.hasBatUnrestricted) {
      android.view.View.GONE
    } else {
      android.view.View.VISIBLE
    }
  }

  fun setGrantedStatus(textView: TextView, granted: Boolean) {
    textView.text = if (granted) {
      getString(R.string.permission_status_granted)
    } else {
      getString(R.string.permission_status_denied)
    }
    textView.setTextColor(
      if (granted) {
        requireContext().getColor(android.R.color.holo_green_dark)
      } else {
        requireContext().getColor(android.R.color.holo_red_dark)
      },
    )
  }

  /**
   * Same mapping as setGrantedStatus, plus a gray third state with the check text when the status
   * is null.
   */
  fun setTriStateStatus(textView: TextView, status: Boolean?) {
    textView.text = when (status) {
      true -> getString(R.string.permission_status_granted)
      false -> getString(R.string.permission_status_denied)
      null -> getString(R.string.permission_status_check)
    }
    textView.setTextColor(
      when (status) {
        true -> requireContext().getColor(android.R.color.holo_green_dark)
        false -> requireContext().getColor(android.R.color.holo_red_dark)
        null -> requireContext().getColor(android.R.color.darker_gray)
      },
    )
  }

  companion object {
    const val INITIAL_VALUE: Int = 0

    /**
     * Only mode goes into arguments, so titleRes and subtitleRes read as null; onDismissed is kept
     * as a field rather than an argument.
     */
    fun show(fm: FragmentManager, mode: Int, onDismissed: (() -> Unit)? = null) =
      ScheduleLockPermissionDialog().also {
        it.arguments = Bundle().apply { putInt("mode", mode) }
        it.onDismissed = onDismissed
        it.show(fm, "ScheduleLockPermissionDialog")
      }
  }
}
