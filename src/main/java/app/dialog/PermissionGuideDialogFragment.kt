/*
 * Shows a dialog that explains two device permissions, display over other apps and usage access.
 * Its buttons open the matching system settings screens. onCreateDialog inflates the layout and
 * checks the five required views in turn, throwing with the name of the first one that is absent.
 * Otherwise it binds the layout and wires the buttons. Each onResume re-reads both permission
 * states and paints the status labels green or red, so the labels are current again after the user
 * comes back from settings.
 */
package app.dialog

import androidx.appcompat.app.AlertDialog
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.net.toUri
import androidx.fragment.app.DialogFragment
import com.landevia.todo.R
import com.landevia.todo.databinding.DialogPermissionGuideBinding

/** 权限说明弹窗 */
class PermissionGuideDialogFragment : DialogFragment() {

    /**
     * Non-null only between a successful onCreateDialog and onDestroyView.
     */
    private var binding: DialogPermissionGuideBinding? = null
    var onDismissCallback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The layout is inflated without a parent because the AlertDialog supplies the container.
        val view = layoutInflater.inflate(R.layout.dialog_permission_guide, null, false)
        // missingId is moved forward before each lookup, so the exception below names the first
        // view that is not found.
        var missingId = R.id.btn_confirm
        val btnConfirm = view.findViewById<Button>(R.id.btn_confirm)
        if (btnConfirm != null) {
            missingId = R.id.btn_overlay_permission
            val btnOverlayPermission = view.findViewById<Button>(R.id.btn_overlay_permission)
            if (btnOverlayPermission != null) {
                missingId = R.id.btn_usage_stats_permission
                val btnUsageStatsPermission = view.findViewById<Button>(R.id.btn_usage_stats_permission)
                if (btnUsageStatsPermission != null) {
                    missingId = R.id.tv_overlay_status
                    val tvOverlayStatus = view.findViewById<TextView>(R.id.tv_overlay_status)
                    if (tvOverlayStatus != null) {
                        missingId = R.id.tv_usage_stats_status
                        val tvUsageStatsStatus = view.findViewById<TextView>(R.id.tv_usage_stats_status)
                        if (tvUsageStatsStatus != null) {
                            // Only reached when all five views exist; binding is kept so onResume can
                            // refresh the status texts later.
                            binding = DialogPermissionGuideBinding.bind(view)

                            btnOverlayPermission.setOnClickListener {
                                // Settings opens only when the permission is still off. The
                                // "package:" URI targets this app's own overlay page.
                                if (!Settings.canDrawOverlays(requireContext())) {
                                    requireContext().startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "package:${requireContext().packageName}".toUri()))
                                }
                            }

                            binding!!.btnUsageStatsPermission.setOnClickListener {
                                if (!hasUsageStatsPermission()) {
                                    // The usage access screen is opened without a package URI.
                                    requireContext().startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                                }
                            }

                            // Confirm clicks are handled by PermissionClickListener2, which
                            // receives this fragment and 2.
                            binding!!.btnConfirm.setOnClickListener(PermissionClickListener2(this, 2))

                            val builder = AlertDialog.Builder(requireContext()).apply {
                                setView(binding!!.root)
                                setCancelable(false)
                            }

                            return builder.create()
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name used in the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared when the view goes away; onResume dereferences binding with !!, so it relies on running
        // while the view exists.
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume so the label reflects any change made in the settings screen.
        val hasOverlay = Settings.canDrawOverlays(requireContext())
        binding!!.tvOverlayStatus.text = if (hasOverlay) "已开启" else "未开启"
        binding!!.tvOverlayStatus.setTextColor(if (hasOverlay) requireContext().getColor(android.R.color.holo_green_dark) else requireContext().getColor(android.R.color.holo_red_dark))

        val hasUsageStats = hasUsageStatsPermission()
        binding!!.tvUsageStatsStatus.text = if (hasUsageStats) "已开启" else "未开启"
        binding!!.tvUsageStatsStatus.setTextColor(if (hasUsageStats) requireContext().getColor(android.R.color.holo_green_dark) else requireContext().getColor(android.R.color.holo_red_dark))
    }

    private fun hasUsageStatsPermission(): Boolean {
        val usageStatsManager = requireContext().getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // API 29 and up goes through unsafeCheckOpNoThrow; older versions query the op by its string name
        // without throwing.
        val mode = if (Build.VERSION.SDK_INT >= 29) usageStatsManager.unsafeCheckOpNoThrow("android:get_usage_stats", Process.myUid(), requireContext().packageName)
        else usageStatsManager.checkOpNoThrow("android:get_usage_stats", Process.myUid(), requireContext().packageName)
        // 0 is AppOpsManager.MODE_ALLOWED. Any other mode, including MODE_DEFAULT, counts as not
        // granted.
        return mode == 0
    }
}
