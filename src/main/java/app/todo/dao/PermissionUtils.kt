/*
 * Static helpers in one companion object cover device checks, permission screens, error messages
 * and emoji fonts. Lowercased brand and manufacturer strings steer requestOverlayPermission toward
 * vendor settings screens before it falls back to the system overlay settings. requestUsageAccess
 * follows the same try-specific-then-generic pattern. showError stays silent on cancellation
 * anywhere in the cause chain and otherwise asks getErrorMessage for text.
 * createDefaultEmojiConfig and readEmojiMetadata support emoji font loading,
 * isFixedScheduleIncluded reads a statistics preference with a legacy fallback, and
 * setLayoutSuppressed records in suppressLayoutSupported whether the older call exists.
 */
package app.todo.dao

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.ViewGroup
import android.widget.Toast
import com.landevia.todo.R
import com.landevia.todo.api.ApiException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLHandshakeException
import kotlin.coroutines.Continuation

/**
 * Helpers for permission 工具方法
 */
abstract class PermissionUtils {
    companion object {
        /**
         * Shared by all callers and starts true; setLayoutSuppressed turns it off for good after
         * the first NoSuchMethodError, and it is only read below API 29.
         */
        @JvmField
        var suppressLayoutSupported = true

        @JvmStatic
        fun getBrand(): String {
            // A null brand becomes an empty string; Locale.ROOT keeps lowercasing independent of
            // the device language, so the substring checks match the same way everywhere.
            return (Build.BRAND
                ?: "").lowercase(Locale.ROOT)
        }

        @JvmStatic
        fun getManufacturer(): String {
            // Normalised the same way as getBrand, applied to the manufacturer.
            return (Build.MANUFACTURER
                ?: "").lowercase(Locale.ROOT)
        }

        /**
         * 合并两个列表并去重
         */
        @JvmStatic
        fun mergeLists(
            list1: ArrayList<Any?>?,
            list2: ArrayList<Any?>?
        ): List<Any?>? {
            // If either list is null the other is returned as the same instance, not a copy, so
            // two nulls give null.
            if (list1 == null) {
                return list2
            }
            if (list2 == null) {
                return list1
            }
            // Sized for the combined count; duplicates collapse by equals, so [a, b] and [b, c]
            // give three items, not necessarily in input order.
            val merged = androidx.collection.ArraySet<Any?>(list1.size + list2.size)
            merged.addAll(list1)
            merged.addAll(list2)
            return ArrayList(merged)
        }

        @JvmStatic
        fun createDefaultEmojiConfig(context: Context): androidx.emoji2.text.FontRequestEmojiCompatConfig? {
            val offerAndRespond: PackageManager? = context.getPackageManager()
            androidx.core.util.Preconditions.checkNotNull(
                offerAndRespond,
                "Package manager required to locate emoji font provider"
            )
            // Takes the first provider in query order whose application has flag bit 1 set
            // (ApplicationInfo.FLAG_SYSTEM); entries without providerInfo are skipped.
            var value: ProviderInfo? = null
            val iterator: Iterator<*> =
                offerAndRespond!!.queryIntentContentProviders(
                    Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0
                ).iterator()
            // 只接受系统应用提供的字体
            while (iterator.hasNext()) {
                val d: ResolveInfo? = iterator.next() as ResolveInfo
                val dbBuilder: ProviderInfo =
                    d?.providerInfo ?: continue
                val flags: ApplicationInfo? =
                    dbBuilder.applicationInfo
                if ((flags != null) && (flags.flags and 1) == 1) {
                    value = dbBuilder
                    break
                }
            }
            var onError: androidx.core.provider.FontRequest? = null
            if (value != null) try {
                // The provider package's signatures form a single certificate set in the request;
                // if the package is gone by now, NameNotFoundException is logged and the method
                // returns null.
                onError = androidx.core.provider.FontRequest(value.authority, value.packageName, "emojicompat-emoji-font",
                    listOf(offerAndRespond.getPackageInfo(value.packageName, PackageManager.GET_SIGNATURES).signatures!!.map { it.toByteArray() }))
            } catch (initHelpers: PackageManager.NameNotFoundException) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", initHelpers)
            }
            // Null means no qualifying provider or no package info, so callers must handle a
            // missing config.
            if (onError != null) {
                return androidx.emoji2.text.FontRequestEmojiCompatConfig(context, onError)
            }
            return null
        }

        private const val STATISTICS_PREFS = "statistics_settings"

        private const val STATISTICS_INCLUDE_FIXED = "include_fixed_schedule"

        private const val STATISTICS_LEGACY_FIXED = "source_fixed"

        @JvmStatic
        fun getStatisticsPreferences(context: Context): SharedPreferences {
            // Mode 0 is Context.MODE_PRIVATE.
            return context.getSharedPreferences(STATISTICS_PREFS, 0)
        }

        @JvmStatic
        fun isFixedScheduleIncluded(context: Context): Boolean {
            val sharedPreferences: SharedPreferences =
                getStatisticsPreferences(context)
            // The current key wins whenever present, even if false; the legacy key is read only
            // when the current key was never written, and with neither the answer is true, so a
            // legacy value of false alone returns false.
            if (sharedPreferences.contains(STATISTICS_INCLUDE_FIXED)) {
                return sharedPreferences.getBoolean(STATISTICS_INCLUDE_FIXED, true)
            }
            if (sharedPreferences.contains(STATISTICS_LEGACY_FIXED)) {
                return sharedPreferences.getBoolean(STATISTICS_LEGACY_FIXED, true)
            }
            return true
        }

        /**
         * 在字体文件的表目录中定位 emoji 元数据
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readEmojiMetadata(map: MappedByteBuffer): androidx.emoji2.text.flatbuffer.MetadataList {
            // duplicate() has its own position, so the caller's buffer does not move; shared is
            // the same object under a second name.
            val duplicate: ByteBuffer =
                map.duplicate()
            val shared: ByteBuffer = duplicate
            fun skip(n: Int) { (shared as Buffer).position(shared.position() + n) }
            // Skips the 4-byte version at the start of the font header, then reads the table count
            // as an unsigned 16-bit value.
            skip(4)
            val imeSubtypeBytes: Int =
                shared.getShort().toInt() and 0xFFFF
            // More than 100 tables is rejected as unreadable rather than scanned.
            if (imeSubtypeBytes > 100) {
                throw IOException("Cannot read metadata.")
            }
            // Skips the other 6 header bytes, leaving the position at 12, where the 16-byte table
            // records begin; record i starts at 12 + 16 * i.
            skip(6)
            var metadataLength: Long
            var can: Int = 0
            while (true) {
                if (can >= imeSubtypeBytes) {
                    metadataLength = -1
                    break
                }
                // Each record is read as tag, skipped checksum, offset and skipped length, so
                // metadataLength receives the table's offset field, not its length.
                val unread: Int =
                    shared.getInt()
                skip(4)
                // Masked to unsigned so an offset above Int.MAX_VALUE stays positive as a Long.
                metadataLength = (shared.getInt()
                    .toLong()) and 0xFFFFFFFFL
                skip(4)
                // Stops at the first record tagged META_TAG; running out of records leaves -1,
                // which leads to the IOException at the end.
                if (META_TAG == unread) {
                    break
                }
                can += 1
            }
            if (metadataLength != -1L) {
                // Moves to the table's absolute offset, so offsets count from index 0 of the
                // buffer.
                skip((metadataLength - shared.position()).toInt())
                // Skips 12 bytes of the meta table header, then reads its data-map count as
                // unsigned.
                skip(12)
                val shortCut: Long = shared.getInt()
                    .toLong() and 0xFFFFFFFFL
                var length: Int = 0
                while (length < shortCut) {
                    // Each data map is read as three ints: a tag, an offset from the table start,
                    // and a length that is read and dropped.
                    val xmlKeyValueTag: Int =
                        shared.getInt()
                    val language: Long = shared.getInt()
                        .toLong() and 0xFFFFFFFFL
                    shared.getInt()
                    // Either capitalisation of the tag is accepted, and the first match wins.
                    if ((EMJI_TAG == xmlKeyValueTag) || (EMJI_LOWER_TAG == xmlKeyValueTag)) {
                        (duplicate as Buffer).position((language + metadataLength).toInt())
                        duplicate.order(ByteOrder.LITTLE_ENDIAN)
                        return androidx.emoji2.text.flatbuffer.MetadataList.getRootAsMetadataList(duplicate)
                    }
                    length++
                }
            }
            // Reached when there is no meta table or no emoji data map.
            throw IOException("Cannot read metadata.")
        }

        // "meta"
        private const val META_TAG: Int = 0x6D657461

        // "Emji"
        private const val EMJI_TAG: Int = 0x456D6A69

        // "emji"
        private const val EMJI_LOWER_TAG: Int = 0x656D6A69

        /**
         * 请求悬浮窗权限
         *
         * @param context 上下文
         */
        @JvmStatic
        fun requestOverlayPermission(context: Context) {
            val packageManager = context.packageManager
            // 创建意图列表
            val intents = ArrayList<Intent>()
            // The vendor is chosen by substring checks in this branch order, so a device matching
            // several uses the first. For xiaomi the Xiaomi branch also tests the manufacturer,
            // but for redmi and poco it tests the brand only. An unmatched device leaves the list
            // empty and goes straight to the standard intent.
            if (getBrand().contains("xiaomi") || getManufacturer().contains("xiaomi")
                || getBrand().contains("redmi") || getBrand().contains("poco")
            ) {
                // 小米/红米/POCO设备
                // 1. 添加标准查找意图
                val intent1 =
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intents.add(intent1)

                // 2. 添加小米权限编辑意图
                val intent2 =
                    Intent("miui.intent.action.APP_PERM_EDITOR")
                intent2.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity"
                )
                // The package extra's key name differs between branches (extra_pkgname,
                // packageName, packagename) and is passed exactly as written.
                intent2.putExtra("extra_pkgname", context.packageName)
                intents.add(intent2)

                // 3. 添加小米应用权限编辑意图
                val intent3 =
                    Intent("miui.intent.action.APP_PERM_EDITOR")
                intent3.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                )
                intent3.putExtra("extra_pkgname", context.packageName)
                intents.add(intent3)
            } else if (getBrand().contains("oppo") || getManufacturer().contains("oppo")
                || getBrand().contains("realme") || getManufacturer().contains("realme")
            ) {
                // OPPO/Realme设备
                // 1. 添加ColorOS悬浮窗权限意图
                val intent2 = Intent()
                intent2.setClassName(
                    "com.coloros.safecenter",
                    "com.coloros.safecenter.permission.floatwindow.FloatWindowPermissionActivity"
                )
                intent2.putExtra("packageName", context.packageName)
                intents.add(intent2)

                // 2. 添加OPPO悬浮窗权限意图
                val intent3 = Intent()
                intent3.setClassName(
                    "com.oppo.safe",
                    "com.oppo.safe.permission.FloatWindowPermissionActivity"
                )
                intent3.putExtra("packageName", context.packageName)
                intents.add(intent3)

                // 3. 添加ColorOS权限管理器意图
                val intent4 = Intent()
                intent4.setClassName(
                    "com.coloros.safecenter",
                    "com.coloros.safecenter.permission.PermissionManagerActivity"
                )
                intent4.putExtra("packageName", context.packageName)
                intents.add(intent4)

                // 4. 添加color.safecenter权限管理器意图
                val intent5 = Intent()
                intent5.setClassName(
                    "com.color.safecenter",
                    "com.color.safecenter.permission.PermissionManagerActivity"
                )
                intent5.putExtra("packageName", context.packageName)
                intents.add(intent5)
            } else if (getBrand().contains("vivo") || getManufacturer().contains("vivo")) {
                // VIVO设备
                // 1. 添加VIVO权限详情意图
                val intent1 =
                    Intent("secure.intent.action.softPermissionDetail")
                intent1.setClassName(
                    "com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"
                )
                intent1.putExtra("packagename", context.packageName)
                intents.add(intent1)

                // 2. 添加VIVO权限管理器意图（详细）
                val intent2 = Intent()
                intent2.setClassName(
                    "com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.PurviewTabActivity"
                )
                intent2.putExtra("packagename", context.packageName)
                intent2.putExtra("tabId", "1")
                intents.add(intent2)
            } else if (getBrand().contains("huawei") || getManufacturer().contains("huawei")
                || getBrand().contains("honor") || getManufacturer().contains("honor")
            ) {
                // 华为/荣耀设备
                // 1. 添加标准查找意图
                val intent1 =
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intents.add(intent1)

                // 2. 添加华为悬浮窗管理意图
                val intent2 = Intent()
                intent2.setClassName(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"
                )
                // This candidate carries no package extra, unlike the others in its branch.
                intents.add(intent2)

                // 3. 添加华为权限管理器意图
                val intent3 = Intent()
                intent3.setComponent(
                    ComponentName(
                        "com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity"
                    )
                )
                intent3.putExtra("packageName", context.packageName)
                intents.add(intent3)
            }

            // 1. 尝试所有可能的权限查找意图
            for (intent in intents) {
                // Explicit-component candidates never got FLAG_ACTIVITY_NEW_TASK above, and a
                // start from a non-activity context needs it, so every intent gets it here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Only resolvable intents are tried. The first that starts shows the hint toast
                // and ends the method, while a start that throws is swallowed and the next
                // candidate is tried.
                if (intent.resolveActivity(packageManager) != null) {
                    try {
                        context.startActivity(intent)
                        Toast.makeText(
                            context, R.string.overlay_permission_hint,
                            Toast.LENGTH_LONG
                        ).show()
                        return
                    } catch (e: Exception) {
                        e.message
                    }
                }
            }

            // 2. 如果所有Intent都失败，尝试标准Intent
            try {
                // Reached when the list is empty, nothing resolved, or every start threw; this
                // intent targets this app through a package URI.
                val standardIntent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.packageName)
                )
                standardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(standardIntent)
                Toast.makeText(
                    context, R.string.overlay_permission_hint,
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: Exception) {
                e.message

                // 3. 如果标准权限设置也失败，尝试打开不指定应用的设置页
                try {
                    // The same action without the package URI opens the general overlay list; a
                    // failure here is only logged.
                    val fallbackIntent =
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(fallbackIntent)
                    Toast.makeText(
                        context, R.string.overlay_permission_hint,
                        Toast.LENGTH_LONG
                    ).show()
                } catch (fallbackException: Exception) {
                    Log.e(
                        "PermissionUtils",
                        "回退到标准设置也失败: " + fallbackException.message
                    )
                }
            }
        }

        /**
         * 请求使用统计权限
         *
         * @param context 上下文
         */
        @JvmStatic
        fun requestUsageAccess(context: Context) {
            // Unlike the overlay path there is no resolveActivity check and no toast; a start that
            // throws is caught and the generic usage-access screen is tried.
            try {
                val searchIntent =
                    Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // 尝试直接定位到本应用
                searchIntent.setData(Uri.parse("package:" + context.getPackageName()))
                context.startActivity(searchIntent)
            } catch (e: Exception) {
                e.message

                // 如果指定应用失败，尝试打开不指定应用的设置页
                try {
                    val fallbackIntent =
                        Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                    fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(fallbackIntent)
                } catch (fallbackException: Exception) {
                    Log.e(
                        "PermissionUtils",
                        "回退到标准设置也失败: " + fallbackException.message
                    )
                }
            }
        }

        /**
         * 扩展函数：显示错误提示Toast
         * - IO异常(可能取消) -> 不显示
         */
        @JvmStatic
        fun showError(fragment: androidx.fragment.app.Fragment, throwable: Throwable) {
            // Nothing is shown when the fragment is not added.
            if (!fragment.isAdded) return

            // 取消引起的异常不提示
            var cause: Throwable? = throwable
            // Walks the whole cause chain, so a wrapped cancellation is still silent; this covers
            // coroutine cancellation too, because Kotlin's CancellationException is this class on
            // the JVM, and the Canceled match is case-sensitive.
            while (cause != null) {
                if (cause is CancellationException
                    || (cause is IOException && cause.message?.contains("Canceled") == true)
                ) {
                    return
                }
                cause = cause.cause
            }

            // 获取更友好的错误信息
            val errorMessage = getErrorMessage(fragment.requireContext(), throwable)
            // Uses the short duration, with text derived from the original throwable, not from any
            // cause examined above.
            Toast.makeText(
                fragment.requireContext(),
                errorMessage,
                Toast.LENGTH_SHORT
            ).show()
        }

        /**
         * 获取友好的错误信息
         *
         * @param context 上下文
         * @param throwable 异常对象
         * @return 错误信息字符串
         */
        @JvmStatic
        fun getErrorMessage(context: Context, throwable: Throwable): String {
            // 查找异常链中的API异常
            var current: Throwable? = throwable
            // The outermost matching exception in the chain wins; a RuntimeException wrapping a
            // SocketTimeoutException yields the timeout string.
            while (current != null) {
                when (current) {
                    is ApiException -> {
                        // An ApiException with a null or blank message falls back to the generic
                        // network string.
                        return current.message.takeIf {
                            !it.isNullOrBlank()
                        } ?: context.getString(R.string.network_error_generic)
                    }

                    is SocketTimeoutException -> return context.getString(R.string.network_error_timeout)
                    is UnknownHostException, is ConnectException, is SSLHandshakeException -> return context.getString(
                        R.string.network_error_unreachable
                    )

                    else -> current = current.cause
                }
            }
            // With no match anywhere, the outermost throwable's own message is shown, not an inner
            // cause's; a blank message falls back to the generic string.
            return throwable.message.takeIf {
                !it.isNullOrBlank()
            } ?: context.getString(R.string.network_error_generic)
        }

        @JvmStatic
        fun ViewGroup.setLayoutSuppressed(value: Boolean) {
            // suppressLayout is public from API 29, so it is called directly there.
            if (Build.VERSION.SDK_INT >= 29) {
                suppressLayout(value)
                return
            }
            // Below API 29 the method may be absent. The first NoSuchMethodError clears the shared
            // flag, and later calls skip the attempt, so suppression requests are then ignored on
            // that device.
            if (suppressLayoutSupported) {
                try {
                    suppressLayout(value)
                } catch (_: NoSuchMethodError) {
                    suppressLayoutSupported = false
                }
            }
        }
    }
}
