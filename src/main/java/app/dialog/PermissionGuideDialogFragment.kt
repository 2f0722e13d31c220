package app.dialog

import alert.DialogBuilder
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.k1_2
import androidx.appcompat.widget.w_2
import androidx.core.net.toUri
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.c_2
import com.landevia.todo.R

/** 权限说明弹窗 */
class PermissionGuideDialogFragment : DialogFragment() {

    private var binding: w_2? = null
    var onDismissCallback: (() -> Unit)? = null

    /**
     * Builds the dialog from the inflated layout; each required view is looked up in turn, and
     * missingId tracks the one being checked so the failure names it.
     */
    override fun d0(): Dialog {
        val view = l().inflate(R.layout.dialog_permission_guide, null, false)
        var missingId = R.id.btn_confirm
        val btnConfirm = c_2.t(view, R.id.btn_confirm) as Button?
        if (btnConfirm != null) {
            // The id is advanced before each lookup, so if a lookup returns null the id still
            // points at that view.
            missingId = R.id.btn_overlay_permission
            val btnOverlayPermission = c_2.t(view, R.id.btn_overlay_permission) as Button?
            if (btnOverlayPermission != null) {
                missingId = R.id.btn_usage_stats_permission
                val btnUsageStatsPermission = c_2.t(view, R.id.btn_usage_stats_permission) as Button?
                if (btnUsageStatsPermission != null) {
                    missingId = R.id.tv_overlay_status
                    val tvOverlayStatus = c_2.t(view, R.id.tv_overlay_status) as TextView?
                    if (tvOverlayStatus != null) {
                        missingId = R.id.tv_usage_stats_status
                        val tvUsageStatsStatus = c_2.t(view, R.id.tv_usage_stats_status) as TextView?
                        if (tvUsageStatsStatus != null) {
                            // Only reached when all five views exist; binding is kept so J can
                            // refresh the status texts later.
                            binding = w_2(
                                view as LinearLayout,
                                btnConfirm,
                                btnOverlayPermission,
                                btnUsageStatsPermission,
                                tvOverlayStatus,
                                tvUsageStatsStatus,
                                4
                            )

                            btnOverlayPermission.setOnClickListener {
                                if (!Settings.canDrawOverlays(requireContext())) {
                                    // Opens the overlay settings page for this package only while
                                    // the permission is off; once granted the button does nothing.
                                    requireContext().startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "package:${requireContext().packageName}".toUri()))
                                }
                            }

                            (binding!!.e as Button).setOnClickListener {
                                // Usage access has no per-package settings screen here, so the
                                // general list is opened.
                                if (!hasUsageStatsPermission()) {
                                    requireContext().startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                                }
                            }

                            (binding!!.c as Button).setOnClickListener {
                                b0()
                            }

                            val builder = DialogBuilder(requireContext()).apply {
                                setView(binding!!.d())
                                // Not cancelable, so the dialog closes only through the confirm
                                // button.
                                setCancelable(false)
                            }

                            return builder.create()
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the message carries the resource name of the
        // first missing view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun D() {
        super.D()
        // Cleared when the view goes away; J dereferences binding with !!, so it relies on running
        // while the view exists.
        binding = null
    }

    /**
     * Rechecks both permissions on every resume, so the labels update after the user returns from
     * a settings screen.
     */
    override fun J() {
        super.J()

        val hasOverlay = Settings.canDrawOverlays(requireContext())
        (binding!!.f as TextView).text = if (hasOverlay) "已开启" else "未开启"
        (binding!!.f as TextView).setTextColor(if (hasOverlay) requireContext().getColor(android.R.color.holo_green_dark) else requireContext().getColor(android.R.color.holo_red_dark))

        val hasUsageStats = hasUsageStatsPermission()
        (binding!!.g as TextView).text = if (hasUsageStats) "已开启" else "未开启"
        (binding!!.g as TextView).setTextColor(if (hasUsageStats) requireContext().getColor(android.R.color.holo_green_dark) else requireContext().getColor(android.R.color.holo_red_dark))
    }

    /**
     * Mode 0 is accepted as granted; any other mode counts as not granted.
     */
    private fun hasUsageStatsPermission(): Boolean {
        val usageStatsManager = requireContext().getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // API 29 and up goes through k1_2.a; older versions query the op by its string name
        // without throwing.
        val mode = if (Build.VERSION.SDK_INT >= 29) k1_2.a(usageStatsManager, Process.myUid(), requireContext().packageName)
        else usageStatsManager.checkOpNoThrow("android:get_usage_stats", Process.myUid(), requireContext().packageName)
        return mode == 0
    }
}
