/*
 * Detects the device brand by substring checks and, for each brand, finds settings screens where
 * the user can allow this app to autostart or run in the background. It also reports which
 * permissions the app currently holds. The intent builders test each candidate with
 * resolveActivity and fall back to appDetailsIntent. openAutoStartSettings launches the chosen
 * screens, trying candidates in order and catching every launch failure. getPermissionStatus
 * collects overlay, usage-stats, battery and vendor op states into a PermissionStatus, where null
 * means a state could not be read, and shouldShowPermissionGuide reduces that to a single yes or
 * no. Every vendor op lookup goes through invokeCheckOp, whose null results let lookups chain with
 * ?:.
 */
package app.helper

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.widget.Toast
import app.lockdown.PermissionStatus
import app.todo.dao.PermissionUtils.Companion.getBrand
import app.todo.dao.PermissionUtils.Companion.getManufacturer
import com.landevia.todo.R
import java.lang.reflect.InvocationTargetException
import java.util.Locale

/** Brand checks, permission states and the per-brand settings screens the schedule lock relies on. */
object DevicePermissions {
    /**
     * isXiaomi already makes isAggressiveBrand true, so this is true exactly when isXiaomi is.
     * shouldShowPermissionGuide uses it to decide when the stored user confirmation counts.
     */
    @JvmStatic
    fun isStrictAutoStartOem(): Boolean = isAggressiveBrand() && isXiaomi()

    /**
     * Every brand branch below, and oppoAutoStartIntents, end with this intent. It is an action
     * plus a data URI, so it never carries an explicit component.
     */
    @JvmStatic
    fun appDetailsIntent(context: Context): Intent {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. The package URI
        // targets this app's own details page.
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.parse("package:${context.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * The Boolean result lets callers decide whether a follow-up hint should appear, as the isOppo
     * branch of openAutoStartSettings does.
     */
    @JvmStatic
    fun openAppDetails(context: Context): Boolean {
        // Any launch failure is logged and reported as false instead of thrown.
        return try {
            context.startActivity(appDetailsIntent(context))
            true
        } catch (e: Exception) {
            android.util.Log.e("BootStartPermission", "无法跳转到应用详情: ${e.message}")
            false
        }
    }

    /**
     * 收集 OPPO/realme 设备上可用的权限、自启动与耗电管理入口。
     */
    @JvmStatic
    fun oppoAutoStartIntents(context: Context): ArrayList<Intent> {
        val pm = context.packageManager
        val result = ArrayList<Intent>()

        // Permission manager screens come first, then startup lists, then power-usage screens.
        // Only resolvable intents are kept, in that order, and callers try them front to back.
        listOf(
            Intent().apply {
                // Both permission-manager intents carry this app's package name in the packageName
                // extra. The startup and power-usage candidates below carry no extras.
                setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity")
                putExtra("packageName", context.packageName)
            },
            Intent().apply {
                setClassName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity")
                putExtra("packageName", context.packageName)
            }
        ).filter { it.resolveActivity(pm) != null }
            .forEach(result::add)

        // Each component becomes a bare explicit Intent. When several of these nine resolve, all
        // of them are kept, so the result can hold more than one startup screen.
        listOf(
            ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startupmanager.StartupAppListActivity"),
            ComponentName("com.coloros.safe", "com.coloros.safe.permission.startup.StartupAppListActivity"),
            ComponentName("com.coloros.safe", "com.coloros.safe.permission.startupapp.StartupAppListActivity"),
            ComponentName("com.coloros.safe", "com.coloros.safe.permission.startupmanager.StartupAppListActivity"),
            ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            ComponentName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity.Startupmanager"),
            ComponentName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity")
        ).map { component -> Intent().apply { this.component = component } }
            .filter { it.resolveActivity(pm) != null }
            .forEach(result::add)

        // Only this group is given FLAG_ACTIVITY_NEW_TASK. The permission-manager and startup
        // intents above carry no flags.
        listOf(
            ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"),
            ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgauge.PowerUsageModelActivity"),
            ComponentName("com.oppo.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"),
            ComponentName("com.coloros.health", "com.coloros.health.powersave.PowerUsageActivity")
        ).map { component -> Intent().apply { this.component = component; addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) } }
            .filter { it.resolveActivity(pm) != null }
            .forEach(result::add)

        // The result is never empty; app details is the last resort.
        if (result.isEmpty()) {
            result.add(appDetailsIntent(context))
        }
        return result
    }

    /**
     * Unlike oppoAutoStartIntents, this returns a single Intent. openAutoStartSettings launches it
     * once and falls back to app details only if that launch throws.
     */
    @JvmStatic
    fun vivoPermissionIntent(context: Context): Intent {
        val pm = context.packageManager
        // The soft-permission screen is addressed by both an action and an explicit class. The
        // package name goes under the lowercase packagename extra, not the camel-case key used by
        // the OPPO intents.
        val soft = Intent("secure.intent.action.softPermissionDetail").apply {
            setClassName(
                "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"
            )
            putExtra("packagename", context.packageName)
        }
        // The first resolvable screen is returned, in order: soft-permission detail, legacy
        // tab page, then the three fallbacks. When none resolves, app details is returned.
        if (soft.resolveActivity(pm) != null) return soft

        val legacy = Intent().apply {
            setClassName(
                "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.PurviewTabActivity"
            )
            putExtra("packagename", context.packageName)
            putExtra("tabId", "1")
        }
        if (legacy.resolveActivity(pm) != null) return legacy

        listOf(
            ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity")
        ).map { component -> Intent().apply { this.component = component } }
            .firstOrNull { it.resolveActivity(pm) != null }
            ?.let { return it }

        return appDetailsIntent(context)
    }

    /**
     * Gates the vendor op lookups in getPermissionStatus and the vendor part of
     * shouldShowPermissionGuide. Every test is a substring check, so any brand string that merely
     * contains one of these names also matches.
     */
    @JvmStatic
    fun isAggressiveBrand(): Boolean {
        return isXiaomi() ||
                isHuawei() ||
                isOppo() ||
                isVivo() ||
                getBrand().contains("oneplus") ||
                getManufacturer().contains("oneplus") ||
                getBrand().contains("meizu") ||
                getManufacturer().contains("meizu") ||
                isRealme() ||
                isHonor()
    }

    /**
     * Always checked together with isHuawei where the code branches, so both share one settings
     * path in openAutoStartSettings.
     */
    @JvmStatic
    fun isHonor(): Boolean {
        return getBrand().contains("honor") ||
                getManufacturer().contains("honor")
    }

    @JvmStatic
    fun isHuawei(): Boolean {
        return getBrand().contains("huawei") ||
                getManufacturer().contains("huawei")
    }

    @JvmStatic
    fun isOppo(): Boolean {
        return getBrand().contains("oppo") ||
                getManufacturer().contains("oppo")
    }

    /**
     * Called after a successful launch in openAutoStartSettings to decide whether the startup hint
     * toast is shown. An intent without an explicit component, such as appDetailsIntent, returns
     * false.
     */
    @JvmStatic
    fun isOppoStartupIntent(intent: Intent): Boolean {
        val component = intent.component ?: return false
        // Matching is by package and class-name substring. The coloros.health power-usage
        // screen does not match, because its package is not listed.
        return when (component.packageName) {
            "com.coloros.safe",
            "com.coloros.safecenter",
            "com.oppo.safe" -> component.className.contains("StartupAppList") ||
                    component.className.contains("startupapp") ||
                    component.className.contains("Startupmanager") ||
                    component.className.contains("PermissionTopActivity")
            "com.coloros.oppoguardelf",
            "com.oppo.oppoguardelf" -> component.className.contains("PowerUsage")
            else -> false
        }
    }

    @JvmStatic
    fun isRealme(): Boolean {
        return getBrand().contains("realme") ||
                getManufacturer().contains("realme")
    }

    @JvmStatic
    fun isVivo(): Boolean {
        return getBrand().contains("vivo") ||
                getManufacturer().contains("vivo")
    }

    /**
     * isStrictAutoStartOem and the first branch of openAutoStartSettings both follow this check,
     * so widening it changes which devices rely on the stored confirmation.
     */
    @JvmStatic
    fun isXiaomi(): Boolean {
        // redmi and poco are matched on the brand only, not on the manufacturer.
        return getBrand().contains("xiaomi") ||
                getManufacturer().contains("xiaomi") ||
                getBrand().contains("redmi") ||
                getBrand().contains("poco")
    }

    /**
     * 按机型跳转到开机自启动 / 后台管理设置，失败时退回应用详情页。
     */
    @JvmStatic
    fun openAutoStartSettings(context: Context) {
        // brand and manufacturer are read once for the inline oneplus, samsung and meizu checks.
        // The other branches call the is* helpers instead.
        val brand = getBrand()
        val manufacturer = getManufacturer()
        val pm = context.packageManager

        // Branch order matters: a device matching several brand checks takes the first one
        // listed. The Huawei/Honor and OPPO/realme branches start activities themselves and
        // return, while the others fall through to the single launch below.
        val intent: Intent = when {
            isXiaomi() -> {
                // Tried in tiers: the direct autostart screen, then the permission editor with
                // this package in extra_pkgname, then the first power-settings candidate that
                // resolves, then app details.
                val direct = Intent().apply {
                    component = ComponentName(
                        "com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"
                    )
                }
                // resolveActivity only shows that a component exists. Launching can still
                // throw, so every start stays inside a try.
                if (direct.resolveActivity(pm) != null) {
                    direct
                } else {
                    val miuiManager = Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                        setClassName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.permissions.PermissionsEditorActivity"
                        )
                        putExtra("extra_pkgname", context.packageName)
                    }
                    if (miuiManager.resolveActivity(pm) != null) {
                        miuiManager
                    } else {
                        val candidates = listOf(
                            ComponentName("com.miui.securitycenter", "com.miui.powercenter.PowerSettingsActivity"),
                            ComponentName("com.miui.securitycenter", "com.miui.powercenter.PowerSettings"),
                            ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"),
                            ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity")
                        ).map { cn -> Intent().apply { component = cn } }
                        candidates.firstOrNull { it.resolveActivity(pm) != null } ?: appDetailsIntent(context)
                    }
                }
            }

            isHuawei() || isHonor() -> {
                // When neither screen resolves, the list holds only app details. If every entry
                // then throws, openAppDetails tries app details once more below.
                val list = ArrayList<Intent>()
                val normal = Intent().apply { component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity") }
                if (normal.resolveActivity(pm) != null) list.add(normal)
                val control = Intent().apply { component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity") }
                if (control.resolveActivity(pm) != null) list.add(control)
                if (list.isEmpty()) list.add(appDetailsIntent(context))
                // Candidates are tried in order, and a failure moves on to the next. The hint
                // toast appears only after a launch succeeds, and only for the two
                // startup-manager screens.
                for (case in list) {
                    try {
                        context.startActivity(case)
                        // Only explicit intents have a component. The app-details fallback is
                        // addressed by URI, so it never triggers this toast.
                        case.component?.let { comp ->
                            if (comp.packageName == "com.huawei.systemmanager" && (comp.className == "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity" || comp.className == "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")) {
                                val appLabel = context.applicationInfo.loadLabel(context.packageManager).toString()
                                Toast.makeText(context, context.getString(R.string.boot_start_xiaomi_hint, appLabel), Toast.LENGTH_LONG).show()
                            }
                        }
                        // return leaves openAutoStartSettings entirely and skips the shared launch
                        // at the end.
                        return
                    } catch (e: Exception) {
                        // The exception is dropped without logging, and the loop moves on to the
                        // next candidate.
                        e.message
                    }
                }
                // Reached only when every candidate threw. The Boolean result is ignored here,
                // unlike in the OPPO branch.
                openAppDetails(context)
                return
            }

            isOppo() || isRealme() -> {
                // This list is never empty, because the app details intent is appended when
                // nothing else resolves.
                val candidates = oppoAutoStartIntents(context)
                for (intent in candidates) {
                    try {
                        context.startActivity(intent)
                        // The permission manager screens do not match isOppoStartupIntent, so
                        // they open without a hint.
                        if (isOppoStartupIntent(intent)) {
                            val appLabel = context.applicationInfo.loadLabel(context.packageManager).toString()
                            Toast.makeText(context, context.getString(R.string.boot_start_oppo_hint, appLabel), Toast.LENGTH_LONG).show()
                        }
                        return
                    } catch (e: Exception) {
                        e.message
                    }
                }
                // The fallback hint appears only when app details actually opened.
                if (openAppDetails(context)) {
                    val appLabel = context.applicationInfo.loadLabel(context.packageManager).toString()
                    Toast.makeText(context, context.getString(R.string.boot_start_oppo_fallback_hint, appLabel), Toast.LENGTH_LONG).show()
                }
                return
            }

            // The single vivo intent is launched by the shared try below. No hint toast follows,
            // because its component never matches the securitycenter check there.
            isVivo() -> vivoPermissionIntent(context)

            // Tries the chain-launch list first, then the autostart list, then app details.
            brand.contains("oneplus") || manufacturer.contains("oneplus") -> {
                val chain = Intent().apply { component = ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity") }
                if (chain.resolveActivity(pm) != null) chain else {
                    val auto = Intent().apply { component = ComponentName("com.oneplus.security", "com.oneplus.security.autostart.AutoStartAppListActivity") }
                    if (auto.resolveActivity(pm) != null) auto else appDetailsIntent(context)
                }
            }

            // Takes the first of four candidates that resolves, with autorun screens ahead of
            // battery screens, and otherwise app details.
            brand.contains("samsung") || manufacturer.contains("samsung") -> {
                val candidates = listOf(
                    ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"),
                    ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.ram.AutoRunActivity"),
                    ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
                    ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity")
                ).map { cn -> Intent().apply { component = cn } }
                candidates.firstOrNull { it.resolveActivity(context.packageManager) != null } ?: appDetailsIntent(context)
            }

            // Takes the first of three meizu security screens that resolves, and otherwise app
            // details.
            brand.contains("meizu") || manufacturer.contains("meizu") -> {
                val candidates = listOf(
                    ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"),
                    ComponentName("com.meizu.safe", "com.meizu.safe.permission.SafeLauncherActivity"),
                    ComponentName("com.meizu.safe", "com.meizu.safe.permission.PermissionMainActivity")
                ).map { cn -> Intent().apply { component = cn } }
                candidates.firstOrNull { it.resolveActivity(context.packageManager) != null } ?: appDetailsIntent(context)
            }

            else -> appDetailsIntent(context)
        }

        try {
            context.startActivity(intent)
            // The hint is shown only when the direct MIUI autostart screen was the one
            // launched.
            intent.component?.let { component ->
                if (component.packageName == "com.miui.securitycenter" &&
                    component.className == "com.miui.permcenter.autostart.AutoStartManagementActivity"
                ) {
                    val appLabel = context.applicationInfo.loadLabel(context.packageManager).toString()
                    Toast.makeText(context, context.getString(R.string.boot_start_xiaomi_hint, appLabel), Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) {
            // If the launch fails, app details is tried as a last resort; that failure is
            // logged rather than thrown.
            android.util.Log.e("BootStartPermission", "无法跳转到开机自启动设置: ${e.message}")
            // A failure here is logged inside openAppDetails, and this method still returns
            // normally.
            openAppDetails(context)
        }
    }

    // A case-insensitive substring match on BRAND, and for some entries on MANUFACTURER.
    // Locale.ROOT keeps the lowercasing independent of the device locale, and a null field
    // matches nothing.
    @JvmStatic
    fun isRestrictedBrand(): Boolean
    {
        val brand = Build.BRAND?.lowercase(Locale.ROOT) ?: ""
        val manufacturer = Build.MANUFACTURER?.lowercase(Locale.ROOT) ?: ""

        // Unlike isAggressiveBrand, honor, oppo, vivo, realme, meizu and oneplus are matched on
        // BRAND only, and poco is absent. A device can therefore pass isAggressiveBrand and still
        // fail here.
        return brand.contains("xiaomi") || brand.contains("redmi") ||
            manufacturer.contains("xiaomi") || brand.contains("huawei") ||
            manufacturer.contains("huawei") || brand.contains("honor") ||
            brand.contains("oppo") || brand.contains("vivo") || brand.contains("realme") ||
            brand.contains("meizu") || brand.contains("oneplus")
    }

    /**
     * Checks run in a fixed order, and the first missing requirement returns true: overlay, then
     * usage stats only when permissionStatus equals 2, then the battery-optimisation exemption,
     * then the vendor flags.
     */
    @JvmStatic
    fun shouldShowPermissionGuide(context: Context, permissionStatus: Int): Boolean
    {
        // Reads every state again, including the reflective and content-provider queries, so each
        // call repeats that work.
        val status = getPermissionStatus(context)
        if (!status.hasOverlay)
        {
            return true
        }
        if (permissionStatus == 2 && !status.hasUsageStats)
        {
            return true
        }
        if (!status.hasBatUnrestricted)
        {
            return true
        }
        // The vendor flags are consulted only on isAggressiveBrand devices. Every other device
        // gets false once the three common checks pass.
        if (isAggressiveBrand())
        {
            val backgroundStart = status.hasMiuiBackgroundStart
            val vivoBgStart = status.hasVivoBgStart
            // Each flag is true, false or null for unknown. Any explicit false shows the
            // guide, and both true hides it. If either is null, the stored confirmation
            // decides.
            if (backgroundStart != false && vivoBgStart != false)
            {
                // Example: backgroundStart true with vivoBgStart null falls through to the stored
                // confirmation on an isXiaomi device, but returns false on any other aggressive
                // brand.
                if (backgroundStart != null && vivoBgStart != null)
                {
                    return false
                }
                // 无法读取厂商权限时，以用户是否手动确认为准
                return if (isStrictAutoStartOem())
                {
                    // The guide keeps showing until permission_confirmed has been stored as
                    // true in boot_start_permission.
                    !context.getSharedPreferences("boot_start_permission", Context.MODE_PRIVATE)
                        .getBoolean("permission_confirmed", false)
                } else
                {
                    false
                }
            }
            // Reached when either flag is explicitly false, whatever the other one holds.
            return true
        }
        return false
    }

    // ========== 核心权限检查 ==========

    @JvmStatic
    fun getPermissionStatus(context: Context): PermissionStatus
    {
        val hasOverlay = Settings.canDrawOverlays(context)

        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // unsafeCheckOpNoThrow exists from Android Q onward. Older versions use the deprecated
        // checkOpNoThrow, which returns the same mode constants.
        val usageStatsMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOpsManager.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                context.packageName
            )
        } else {
            @Suppress("DEPRECATION")
            appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                context.packageName
            )
        }
        // Only MODE_ALLOWED counts; MODE_DEFAULT and every other mode read as not granted.
        val hasUsageStats = usageStatsMode == AppOpsManager.MODE_ALLOWED

        // 品牌专项权限
        val hasMiuiBackgroundStart = if (isAggressiveBrand()) {
            // Brands outside isRestrictedBrand get null here, which shouldShowPermissionGuide
            // treats as unknown rather than denied.
            if (isRestrictedBrand()) {
                val brand = Build.BRAND?.lowercase(Locale.ROOT) ?: ""
                val manufacturer = Build.MANUFACTURER?.lowercase(Locale.ROOT) ?: ""
                if (brand.contains("huawei") || manufacturer.contains("huawei") || brand.contains("honor")) {
                    // These three lookups run in order and the first non-null answer wins.
                    // checkOpReflective turns a SecurityException into false, so a denied call
                    // ends the chain instead of reading as unknown.
                    checkOpNoThrowPublic(context, 10008)
                        ?: checkOpNoThrowDeclared(context, 10008)
                        ?: checkOpReflective(context, 10008)
                } else {
                    // Other restricted brands try only the public checkOpNoThrow, so an
                    // unreachable method leaves this null.
                    checkOpNoThrowPublic(context, 10008)
                }
            } else null
        } else {
            // Non-aggressive devices always get null here. shouldShowPermissionGuide never reads
            // this flag for them anyway.
            null
        }

        // Uses the same gating as hasMiuiBackgroundStart but with op 10021, and the source depends
        // on the brand. Brands containing vivo use a content-provider row, the xiaomi and huawei
        // family checks use the three-step chain, and the rest use only the public method.
        val hasVivoBgStart = if (isAggressiveBrand()) {
            if (isRestrictedBrand()) {
                val brand = Build.BRAND?.lowercase(Locale.ROOT) ?: ""
                val manufacturer = Build.MANUFACTURER?.lowercase(Locale.ROOT) ?: ""
                when {
                    brand.contains("vivo") || manufacturer.contains("vivo") -> {
                        try {
                            // A matching row whose currentstate is 0 counts as allowed. A null
                            // cursor, no row, no such column or any exception yields null,
                            // never false.
                            val vivoProviderUri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity")
                            val querySelect = "pkgname = ?"
                            // Queries all columns, filtered by pkgname equal to this app's
                            // package. use closes the cursor on every path, including when a read
                            // throws.
                            val cursor = context.contentResolver.query(vivoProviderUri, null, querySelect, arrayOf(context.packageName), null)
                            cursor?.use {
                                if (it.moveToFirst()) {
                                    val currentState = it.getColumnIndex("currentstate")
                                    if (currentState >= 0) {
                                        // A currentstate of 0 gives true, and any other value, 1
                                        // for instance, gives false.
                                        it.getInt(currentState) == 0
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }
                            }
                        } catch (e: Exception) {
                            e.message
                            null
                        }
                    }
                    // As with op 10008, the chain ends at checkOpReflective, so a
                    // SecurityException from checkOp reads as false rather than unknown.
                    brand.contains("xiaomi") || brand.contains("redmi") || manufacturer.contains("xiaomi") -> {
                        checkOpNoThrowPublic(context, 10021)
                            ?: checkOpNoThrowDeclared(context, 10021)
                            ?: checkOpReflective(context, 10021)
                    }
                    brand.contains("huawei") || manufacturer.contains("huawei") || brand.contains("honor") -> {
                        checkOpNoThrowPublic(context, 10021)
                            ?: checkOpNoThrowDeclared(context, 10021)
                            ?: checkOpReflective(context, 10021)
                    }
                    else -> {
                        // Other restricted brands, such as those matching oppo, realme, meizu or
                        // oneplus, try only the public method, so a missing method leaves this
                        // null.
                        checkOpNoThrowPublic(context, 10021)
                    }
                }
            } else {
                null
            }
        } else {
            null
        }

        // as? leaves powerManager null rather than throwing a cast exception when the service
        // lookup gives null.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        // Without a PowerManager this defaults to true, so a missing service never raises the
        // permission guide on its own.
        val hasBatUnrestricted = powerManager?.isIgnoringBatteryOptimizations(context.packageName) ?: true

        return PermissionStatus(
            hasOverlay = hasOverlay,
            hasUsageStats = hasUsageStats,
            hasMiuiBackgroundStart = hasMiuiBackgroundStart,
            hasVivoBgStart = hasVivoBgStart,
            hasBatUnrestricted = hasBatUnrestricted
        )
    }

    // The reflective call the three lookups below share: getDeclaredMethod made accessible where
    // declared is set, else getMethod; a SecurityException gives false only where securityDenies is set.
    private fun invokeCheckOp(context: Context, op: Int, name: String, declared: Boolean, securityDenies: Boolean): Boolean? {
        // The signature is looked up as (int, int, String). The primitive int class is needed for
        // the lookup to match int parameters.
        return try {
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val types = arrayOf(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java
            )
            val m = if (declared) {
                appOpsManager.javaClass.getDeclaredMethod(name, *types).apply { isAccessible = true }
            } else {
                appOpsManager.javaClass.getMethod(name, *types)
            }
            // invoke boxes op and uid. A null or non-Int result is treated as unreadable and
            // returns null, not false.
            val res = m.invoke(
                appOpsManager, op,
                Process.myUid(),
                context.packageName
            ) as? Int ?: return null
            // Only MODE_ALLOWED gives true. MODE_IGNORED, MODE_ERRORED or MODE_DEFAULT all give
            // false.
            res == AppOpsManager.MODE_ALLOWED
        } catch (e: SecurityException) {
            e.message
            if (securityDenies) false else null
        } catch (e: InvocationTargetException) {
            e.message
            // Reflection wraps an exception thrown by the called method in
            // InvocationTargetException, so the cause is checked to separate a denial from other
            // failures.
            if (securityDenies && e.cause is SecurityException) false else null
        } catch (e: Exception) {
            e.message
            // Any other failure, such as NoSuchMethodException or IllegalAccessException, returns
            // null, so the next lookup in a ?: chain still runs.
            null
        }
    }

    // Calls checkOp on AppOpsManager by reflection for this app's uid and package. Returns
    // null when the method cannot be found or invoked or does not return an Int, so callers
    // can chain lookups with ?:. A SecurityException returns false instead.
    @JvmStatic
    fun checkOpReflective(context: Context, op: Int): Boolean? {
        return invokeCheckOp(context, op, "checkOp", declared = true, securityDenies = true)
    }

    // Looks up checkOpNoThrow among public methods, including inherited ones. Any failure
    // returns null.
    @JvmStatic
    fun checkOpNoThrowPublic(context: Context, op: Int): Boolean? {
        return invokeCheckOp(context, op, "checkOpNoThrow", declared = false, securityDenies = false)
    }

    // The same call through getDeclaredMethod and setAccessible, which finds a non-public
    // declaration but only on the runtime class itself. Any failure returns null.
    @JvmStatic
    fun checkOpNoThrowDeclared(context: Context, op: Int): Boolean? {
        return invokeCheckOp(context, op, "checkOpNoThrow", declared = true, securityDenies = false)
    }
}
