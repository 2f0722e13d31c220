/*
 * Runs the button actions of ScheduleLockPermissionDialog, sending the user to a system or vendor
 * screen for each permission. The first three actions delegate to PermissionUtils and
 * DevicePermissions. The background popup and battery actions build an ordered list of candidate
 * intents by device vendor, start the first one that resolves and launches, and show a hint toast.
 * The confirm action records the confirmation in shared preferences, runs the dialog's onConfirm
 * callback and closes the dialog.
 */
package app.dialog

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import androidx.core.net.toUri
import app.helper.DevicePermissions
import com.landevia.todo.R
import app.todo.dao.PermissionUtils

class PermissionClickListener(
    private val fragment: ScheduleLockPermissionDialog,
    private val action: Int,
) : View.OnClickListener {
    /**
     * The action codes are 0 overlay, 1 usage access, 2 auto-start settings, 3 background popup, 4
     * battery optimisation and 5 confirm. Any other code just dismisses.
     */
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val ctx = fragment.requireContext()
                PermissionUtils.requestOverlayPermission(ctx)
            }

            1 -> {
                val ctx = fragment.requireContext()
                PermissionUtils.requestUsageAccess(ctx)
            }

            2 -> {
                val ctx = fragment.requireContext()
                DevicePermissions.openAutoStartSettings(ctx)
            }

            3 -> {
                val ctx = fragment.requireContext()
                val pm = ctx.packageManager
                // Candidates are chosen by vendor in the order of these checks. Xiaomi gets two
                // security-center editor screens, Huawei and Honor get one screen, OPPO/Realme and
                // vivo get lists from DevicePermissions, and any other device gets the app details
                // page.
                val intents = when {
                    DevicePermissions.isXiaomi() -> {
                        listOf(
                            Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                                setClassName(
                                    "com.miui.securitycenter",
                                    "com.miui.permcenter.permissions.PermissionsEditorActivity"
                                )
                                putExtra("extra_pkgname", ctx.packageName)
                            },
                            Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                                setClassName(
                                    "com.miui.securitycenter",
                                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                                )
                                putExtra("extra_pkgname", ctx.packageName)
                            })
                    }

                    // Only the first of the two system manager screens that resolves on this
                    // device is kept, and if neither resolves, the app details page is used
                    // instead.
                    DevicePermissions.isHuawei() || DevicePermissions.isHonor() -> {
                        listOf(
                            Intent().apply {
                                component = ComponentName(
                                    "com.huawei.systemmanager",
                                    "com.huawei.permissionmanager.ui.MainActivity"
                                )
                                putExtra("packageName", ctx.packageName)
                            },
                            Intent().apply {
                                component = ComponentName(
                                    "com.huawei.systemmanager",
                                    "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"
                                )
                            }
                        ).find { it.resolveActivity(ctx.packageManager) != null }
                            ?.let { listOf(it) }
                            ?: listOf(DevicePermissions.appDetailsIntent(ctx))
                    }

                    DevicePermissions.isOppo() || DevicePermissions.isRealme() -> DevicePermissions.oppoAutoStartIntents(ctx)

                    DevicePermissions.isVivo() -> listOf(DevicePermissions.vivoPermissionIntent(ctx))

                    else -> listOf(DevicePermissions.appDetailsIntent(ctx))
                }
                // The hint depends on the same Huawei/Honor check that picked the activity list, so the
                // toast matches the screen that opens.
                val tip =
                    if (DevicePermissions.isHuawei() || DevicePermissions.isHonor()) R.string.background_popup_permission_hint_huawei
                    else R.string.background_popup_permission_hint
                // Intents are tried in list order. The first one that resolves and starts shows
                // the hint and returns from onClick, while a launch that throws is ignored and the
                // next candidate is tried.
                intents.forEach { intent ->
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (intent.resolveActivity(pm) != null) {
                        try {
                            ctx.startActivity(intent)
                            Toast.makeText(ctx, tip, Toast.LENGTH_LONG).show()
                            return
                        } catch (e: Exception) {
                            e.message
                        }
                    }
                }
                // Reached only when no candidate opened, so the app details page is the last
                // resort. If that also fails, only a log entry is written and no toast is shown.
                try {
                    ctx.startActivity(DevicePermissions.appDetailsIntent(ctx))
                    Toast.makeText(ctx, tip, Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Log.e(
                        "BootStartPermission",
                        "无法跳转到应用详情: ${e.message}"
                    )
                }
            }

            4 -> {
                val ctx = fragment.requireContext()
                val pm = ctx.packageManager
                val intents = mutableListOf<Intent>()

                // Build fields are lowercased, with null turned into an empty string, so the
                // substring checks below ignore case.
                val brand = (Build.BRAND ?: "").lowercase()
                val manufacturer = (Build.MANUFACTURER ?: "").lowercase()

                // Redmi and POCO are matched by brand only, so those phones also get the MIUI
                // hidden-apps screen first.
                val isXiaomi = brand.contains("xiaomi") ||
                        manufacturer.contains("xiaomi") ||
                        brand.contains("redmi") ||
                        brand.contains("poco")
                if (isXiaomi) {
                    intents.add(Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY").apply {
                        setClassName(
                            "com.miui.powerkeeper",
                            "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"
                        )
                        putExtra("package_name", ctx.packageName)
                        putExtra("package_label", ctx.applicationInfo.loadLabel(pm).toString())
                    })
                }

                // Tried after the MIUI screen: first the per-app request to ignore battery
                // optimisation, addressed by a package: URI, then the general optimisation list.
                intents.add(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                    data = "package:${ctx.packageName}".toUri()
                })
                intents.add(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))

                // This is the same first-that-works loop as in the popup action: starting one
                // intent shows the hint and returns.
                for (intent in intents) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (intent.resolveActivity(pm) != null) {
                        try {
                            ctx.startActivity(intent)
                            Toast.makeText(
                                ctx,
                                R.string.battery_optimization_hint,
                                Toast.LENGTH_LONG
                            ).show()
                            return
                        } catch (e: Exception) {
                            e.message
                        }
                    }
                }
                // Reached when no intent could be opened, and the same hint toast is still shown.
                Toast.makeText(
                    ctx,
                    R.string.battery_optimization_hint,
                    Toast.LENGTH_LONG
                ).show()
            }

            5 -> {
                // 确认已开启权限按钮
                val ctx = fragment.requireContext()
                // The flag is stored under permission_confirmed in the boot_start_permission
                // preferences, and it is written before the callback runs, so onConfirm can
                // already read it.
                val prefs = ctx.getSharedPreferences("boot_start_permission", Context.MODE_PRIVATE)
                prefs.edit { putBoolean("permission_confirmed", true) }
                // onConfirm may be null, in which case the dialog just closes.
                fragment.onConfirm?.invoke()
                fragment.dismiss()
            }

            else -> fragment.dismiss()

        }
    }
}
