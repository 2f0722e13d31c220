/*
 * Combines an abstract host contract for menus, action modes and font callbacks with a companion
 * object of static helpers that do not use instance state. Instance hooks default to null, false
 * or no-ops. postFontRetrieved and postFontRetrievalFailed pass their argument to the abstract
 * font handlers on the main looper, and concrete subclasses, such as those createCornerTreatment
 * returns, supply the remaining members. The image helpers make a stream markable and then ask
 * each header parser in list order until one gives a known type or orientation. Focus settings go
 * through one preferences file, "focus_config": saveFocusPreset and loadFocusPreset use the same
 * four keys, and startLockSession saves the preset before writing the lock-session keys.
 */
package com.bumptech.glide

import android.app.ActivityOptions
import android.app.AppOpsManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EdgeEffect
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.appcompat.app.ActionModeCallbackWrapper
import androidx.constraintlayout.core.widgets.ConstraintWidget
import androidx.core.widget.EdgeEffectApi21
import androidx.core.widget.EdgeEffectApi31
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ThemeUtils
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase

import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.landevia.todo.LockActivity
import com.landevia.todo.R
import com.landevia.todo.model.FocusPresetEntity

import actionmode.ActionModeSession
import callbacks.ParserCallback
import colors.ColorAlpha
import compat.NotificationBuilder
import compat.PermissionOps
import compat.PermissionOpsApi29
import content.ResourceColors
import database.DatabaseHost
import app.db.QueryStatement
import dialog.DialogBuilder
import dispatch.ExecutorDispatcher
import drawable.DrawableTint
import graphics.ComplexColor
import header.HeaderParser
import header.OrientationReader
import header.StreamTypeReader
import header.TypeReader
import kotlinx.coroutines.CoroutineDispatcher
import lockdown.LockdownOptions
import navoptions.OptionsHolder
import app.notifications.NotificationChannelHelper
import pool.ByteArrayPool
import shape.AlternateCorner
import shape.CornerPath
import shape.DefaultCorner
import shape.EdgeStyle
import shape.ShadowDrawable
import solver.LinearSolver
import solver.SolverVariable
import app.todo.dao.SimpleItemBinding
import ui.TintedAttributes
import util.PackageUtils
import viewcompat.ViewElevation
import viewcompat.ViewRegistry
import widgets.Anchor
import widgets.ChainState
import widgets.WidgetContainer
import widgets.WidgetNode

import org.xmlpull.v1.XmlPullParser

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Field
import java.util.Locale

/**
 * 通用辅助方法集合。
 */
abstract class ViewBindings {

    /**
     * The default starts no session and returns null, so callers must handle a null
     * ActionModeSession unless a subclass overrides this.
     */
    open fun startActionMode(callback: ActionModeCallbackWrapper): ActionModeSession? {
        return null
    }

    /**
     * Like onMenuKeyEvent, closeOptionsMenu and openOptionsMenu below, this returns false by
     * default, which reports that nothing was handled.
     */
    open fun invalidateOptionsMenu(): Boolean {
        return false
    }

    /**
     * A Handler is created on the main looper for each call. onFontRetrievalFailed therefore runs
     * on the main thread, after this method has returned, whatever thread posts it.
     */
    open fun postFontRetrievalFailed(reason: Int) {
        Handler(Looper.getMainLooper()).post { onFontRetrievalFailed(reason) }
    }

    open fun onDestroy() {}

    /**
     * Success counterpart of postFontRetrievalFailed: the same typeface reaches onFontRetrieved on
     * the main thread in a later message.
     */
    open fun postFontRetrieved(typeface: Typeface) {
        Handler(Looper.getMainLooper()).post { onFontRetrieved(typeface) }
    }

    open fun onStop() {}

    /**
     * Returning false tells the caller the key event was not consumed by this host.
     */
    open fun onMenuKeyEvent(event: KeyEvent): Boolean {
        return false
    }

    open fun closeOptionsMenu(): Boolean {
        return false
    }

    open fun openOptionsMenu(): Boolean {
        return false
    }

    /**
     * The members below have no body, so every concrete subclass, including DefaultCorner and
     * AlternateCorner returned by createCornerTreatment, must implement all of them.
     */
    abstract fun getDisplayOptions(): Int

    abstract fun show()

    abstract fun setWindowTitle(title: CharSequence?)

    abstract fun getThemedContext(): Context

    /**
     * When reached through postFontRetrievalFailed, this runs on the main looper and receives the
     * reason code unchanged.
     */
    abstract fun onFontRetrievalFailed(reason: Int)

    abstract fun onFontRetrieved(typeface: Typeface)

    /**
     * fromCache lets the implementation tell a typeface that was already loaded apart from one
     * just retrieved.
     */
    abstract fun onTypefaceReady(typeface: Typeface, fromCache: Boolean)

    abstract fun onKeyShortcut(keyCode: Int, event: KeyEvent): Boolean

    abstract fun isShowing(): Boolean

    abstract fun dispatchMenuVisibilityChanged(visible: Boolean)

    abstract fun setDefaultDisplayHomeAsUpEnabled(enabled: Boolean)

    abstract fun setDisplayHomeAsUpEnabled(enabled: Boolean)

    abstract fun setDisplayShowTitleEnabled(enabled: Boolean)

    /**
     * Writes into the caller-supplied CornerPath instead of returning a new one, so the caller
     * owns and may reuse that path.
     */
    abstract fun getCornerPath(angle: Float, interpolation: Float, path: CornerPath)

    abstract fun setShowHideAnimationEnabled(enabled: Boolean)

    companion object {

        // @JvmField exposes these as plain public static fields with no accessors. Each nullable
        // slot is paired with a Boolean flag of the same stem that starts false, and no
        // synchronization guards them.
        @JvmField
        var primaryField: Field? = null

        @JvmField
        var primaryFieldFetched: Boolean = false

        @JvmField
        var cachedClass: Class<*>? = null

        @JvmField
        var cachedClassFetched: Boolean = false

        @JvmField
        var secondaryField: Field? = null

        @JvmField
        var secondaryFieldFetched: Boolean = false

        @JvmField
        var tertiaryField: Field? = null

        @JvmField
        var tertiaryFieldFetched: Boolean = false

        /** 读取尺寸属性；属性值为主题引用（TypedValue 类型 2）时从主题中解析。 */
        @JvmStatic
        fun getDimensionPixelSize(context: Context, array: TypedArray, index: Int, defaultValue: Int): Int {
            // getValue returns false when the index holds no value. In that case the code skips
            // the theme path and falls back to the plain lookup below.
            val value = TypedValue()
            if (array.getValue(index, value) && value.type == 2) {
                // For a theme reference, value.data holds the referenced attribute id. Resolving a
                // one-element array against the theme puts that attribute's resolved value at
                // index 0.
                val themed = context.theme.obtainStyledAttributes(intArrayOf(value.data))
                val size = themed.getDimensionPixelSize(0, defaultValue)
                // The temporary array is recycled only after the size has been read from it, so
                // the returned Int does not depend on it.
                themed.recycle()
                return size
            }
            // Covers direct dimensions and missing values. The plain lookup returns defaultValue
            // when the attribute is absent.
            return array.getDimensionPixelSize(index, defaultValue)
        }

        // Forwards to DrawableTint and passes a null mode through unchanged.
        @JvmStatic
        fun setTintMode(drawable: Drawable, mode: PorterDuff.Mode?) {
            DrawableTint.setTintMode(drawable, mode)
        }

        // Below API level 31 no stretch distance is read and 0.0f is reported, so on API 30 every
        // effect gives 0.
        @JvmStatic
        fun getDistance(effect: EdgeEffect): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectApi31.getDistance(effect)
            }
            return 0.0f
        }

        // Resolves by resource id first through CompatHelpers.getDrawable. It falls back to
        // TypedArray.getDrawable when the index has no value, the id is 0 (a direct value rather
        // than a reference), or the helper returns null.
        @JvmStatic
        fun getDrawable(context: Context, array: TypedArray, index: Int): Drawable? {
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val drawable = CompatHelpers.getDrawable(context, resourceId)
                    if (drawable != null) {
                        return drawable
                    }
                }
            }
            return array.getDrawable(index)
        }

        // Extension on Fragment that shows a cancelable dialog. It needs the fragment to be
        // attached, because requireContext throws otherwise. By default the primary button
        // navigates to R.id.nav_member_upgrade.
        @JvmStatic
        fun Fragment.showMessageDialog(
            message: String,
            navigateTo: Int = R.id.nav_member_upgrade,
            primaryButtonText: String? = null
        ) {
            // thirdView shows the message, secondView acts as the primary button, and firstView
            // acts as a dismiss-only button. The root linearLayoutRoot becomes the dialog's
            // content.
            val binding = SimpleItemBinding.inflate(layoutInflater)
            binding.thirdView.text = message
            val primary = binding.secondView
            // When primaryButtonText is null, the button keeps the text set by its layout.
            primaryButtonText?.let { primary.text = it }
            val dialog = DialogBuilder(requireContext()).apply {
                setView(binding.linearLayoutRoot)
                setCancelable(true)
            }.create()
            // Both click handlers dismiss first. The primary one then navigates through
            // findNavController below, which throws IllegalStateException if no controller is
            // found.
            binding.firstView.setOnClickListener { dialog.dismiss() }
            primary.setOnClickListener {
                dialog.dismiss()
                findNavController().navigate(navigateTo)
            }
            dialog.show()
        }

        /** 通过临时 pbuffer 上下文查询 GL_MAX_TEXTURE_SIZE。 */
        @JvmStatic
        fun getMaxTextureSize(): Int {
            // Builds a throwaway EGL display, config, pbuffer surface and context just so the GL
            // query has a current context. All of them are released before returning.
            val display = EGL14.eglGetDisplay(0)
            val version = IntArray(2)
            // eglInitialize writes the major version into index 0 and the minor version into index
            // 1 of the same array.
            EGL14.eglInitialize(display, version, 0, version, 1)
            val configAttributes = intArrayOf(12351, 12430, 12329, 0, 12352, 4, 12339, 1, 12344)
            val configs = arrayOfNulls<EGLConfig>(1)
            val configCount = IntArray(1)
            // Asks for at most one config. configCount[0] receives how many configs matched the
            // attribute list.
            EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0)
            // With no matching config the method returns 0 before any surface or context is
            // created, so callers must treat 0 as "unknown".
            if (configCount[0] == 0) {
                return 0
            }
            val config = configs[0]
            val surface = EGL14.eglCreatePbufferSurface(display, config, intArrayOf(12375, 64, 12374, 64, 12344), 0)
            val contextAttributes = intArrayOf(12440, 2, 12344)
            val eglContext = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0)
            // Binds the new context to the calling thread. glGetIntegerv below reads from
            // whichever context is current on that thread.
            EGL14.eglMakeCurrent(display, surface, surface, eglContext)
            val maxSize = IntArray(1)
            // Writes a single integer into maxSize[0].
            GLES20.glGetIntegerv(3379, maxSize, 0)
            val noSurface = EGL14.EGL_NO_SURFACE
            // Unbinds before destroying, then releases the surface, the context and the display in
            // that order. The result is already in maxSize, so teardown cannot change it.
            EGL14.eglMakeCurrent(display, noSurface, noSurface, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(display, surface)
            EGL14.eglDestroyContext(display, eglContext)
            EGL14.eglTerminate(display)
            return maxSize[0]
        }

        /**
         * 显示固定时段锁机通知。
         * 锁机到点时，通过通知提醒用户进入。
         */
        @JvmStatic
        fun showScheduleLockNotification(context: Context, lockIntent: Intent) {
            // The application context is used for the system service, both PendingIntents and the
            // builder.
            val appContext = context.applicationContext
            val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Channels exist only from API level 26 (O). Creating a channel whose id already
            // exists does not add a second one, so calling this again is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelHelper.prepareScheduleLockChannel()
                val channel = NotificationChannelHelper.createScheduleLockChannel().apply {
                    NotificationChannelHelper.setScheduleLockDescription(this)
                    NotificationChannelHelper.enableBypassDnd(this)
                }
                notificationManager.createNotificationChannel(channel)
            }

            // Request codes 5000 and 5001 keep the content intent and the full-screen intent as
            // separate PendingIntents. FLAG_UPDATE_CURRENT refreshes their extras on later calls.
            val pendingLockIntent = PendingIntent.getActivity(
                appContext,
                5000,
                lockIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                if (Build.VERSION.SDK_INT >= 34) {
                    // From API level 34 the content intent carries the ActivityOptions that
                    // LockdownOptions.applyLockMode prepares. Earlier levels pass no options.
                    LockdownOptions.applyLockMode(ActivityOptions.makeBasic()).toBundle()
                } else {
                    null
                }
            )

            // The full-screen intent always targets LockActivity in a new task, whatever component
            // lockIntent names. It copies lockIntent's extras, when present, so both entry points
            // carry the same data.
            val fallbackLockIntent = Intent(appContext, LockActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .apply {
                    lockIntent.extras?.let { putExtras(it) }
                }
            val fullscreenLockIntent = PendingIntent.getActivity(
                appContext,
                5001,
                fallbackLockIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Posted on channel id schedule_lock_channel, the same id the channel helpers prepare
            // above. The priority, category, visibility and flags are set as raw values.
            val notification = NotificationBuilder(appContext, "schedule_lock_channel")
                .apply {
                    this.notification.icon = R.drawable.ic_lock
                    contentTitle = NotificationBuilder.textOf("固定时段锁机")
                    contentText = NotificationBuilder.textOf("已到达锁机时间，点击进入")
                    priority = 2
                    category = "alarm"
                    visibility = 1
                    addFlag(16)
                    fullScreenIntent = fullscreenLockIntent
                    contentIntent = pendingLockIntent
                    addFlag(128)
                }
                .build()

            // Notification id 5000 is fixed, so a later call replaces the shown notification
            // instead of adding another.
            notificationManager.notify(5000, notification)
        }

        // Always returns a ComplexColor, never null. It is either a direct color int, an inflated
        // color resource, or a fallback built with color 0 when the XML lacks the attribute or
        // inflation fails.
        @JvmStatic
        fun getComplexColor(
            array: TypedArray,
            parser: XmlPullParser,
            theme: Resources.Theme?,
            attrName: String,
            index: Int
        ): ComplexColor {
            // Presence is tested on the XML parser in the android namespace, not on the
            // TypedArray. An attribute present only in the array therefore still yields the
            // color-0 fallback.
            if (hasAttribute(parser, attrName)) {
                val value = TypedValue()
                array.getValue(index, value)
                val type = value.type
                // For value types 28 through 31 the attribute already holds the color, so
                // value.data is used directly and no resource is inflated.
                if (type >= 28 && type <= 31) {
                    return ComplexColor(null, null, value.data)
                }
                val resources = array.resources
                val resourceId = array.getResourceId(index, 0)
                // Any exception during inflation is logged under ComplexColorCompat and turned
                // into null, which falls through to the color-0 result.
                val color: ComplexColor? = try {
                    ComplexColor.inflate(resources, resourceId, theme)
                } catch (e: Exception) {
                    Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e)
                    null
                }
                if (color != null) {
                    return color
                }
            }
            return ComplexColor(null, null, 0)
        }

        // Builds a new OptionsHolder on every call, so callers never share one instance. The four
        // slide animation resources follow the flags and the -1 argument in a fixed positional
        // order.
        @JvmStatic
        fun defaultNavOptions(): OptionsHolder =
            OptionsHolder(
                false,
                false,
                -1,
                false,
                false,
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )

        // A null stream returns -1 at once, the same value the list overload uses for "no parser
        // knew".
        @JvmStatic
        @Throws(IOException::class)
        fun getOrientation(pool: ByteArrayPool, stream: InputStream?, parsers: List<*>): Int {
            var input = stream ?: return -1
            // Streams without mark support are wrapped in a RecyclableBufferedInputStream that
            // borrows buffers from pool.
            if (!input.markSupported()) {
                input = RecyclableBufferedInputStream(input, pool)
            }
            // The mark is set before any parser reads. Its limit is 5242880 bytes (5 × 1024 ×
            // 1024), and resetting to it stays valid only within that many bytes.
            input.mark(5242880)
            return getOrientation(parsers, ParserCallback(5, input, pool))
        }

        /**
         * 保存专注预设参数到 SharedPreferences。
         */
        @JvmStatic
        fun saveFocusPreset(ctx: Context, preset: FocusPresetEntity) {
            // loop_count is stored as at least 1, so a preset with loopCount 0 or -3 is saved as
            // 1. The other fields are saved as given, and apply() updates memory at once while
            // writing to disk later.
            ctx.getSharedPreferences("focus_config", Context.MODE_PRIVATE).edit()
                .putInt("focus_duration", preset.focusDuration)
                .putInt("loop_count", preset.loopCount.coerceAtLeast(1))
                .putInt("rest_interval", preset.restInterval)
                .putBoolean("rest_permission_whitelist", preset.restPermissionWhitelist)
                .apply()
        }

        /**
         * 启动锁机会话（保存配置 + 写入锁机状态）。
         *
         * @param ctx                      上下文
         * @param preset                   当前专注预设
         * @param remainingMs              当前段剩余时长
         * @param segmentDurationMs        当前段计划时长
         * @param sessionStartMs           会话开始时间
         * @param segmentStartMs           当前段开始时间
         * @param loopIndex                当前循环序号
         * @param totalRestMs              累计休息时长
         * @param isRestMode               是否为休息模式
         */
        @JvmStatic
        fun startLockSession(
            ctx: Context,
            preset: FocusPresetEntity,
            remainingMs: Long,
            segmentDurationMs: Long,
            sessionStartMs: Long,
            segmentStartMs: Long,
            loopIndex: Int,
            totalRestMs: Long,
            isRestMode: Boolean
        ) {
            // Two separate apply() edits on the same file: the preset keys are written first, then
            // the lock-session keys.
            saveFocusPreset(ctx, preset)
            // The segment end is an absolute wall-clock time. For example, now = 1,000,000 ms and
            // remainingMs = 300,000 give lock_session_segment_end_ms = 1,300,000.
            val endMs = System.currentTimeMillis() + remainingMs
            // The mode is stored as the string rest or focus. The planned segment length is
            // clamped to at least 1 ms (0 or a negative value becomes 1), while the start times,
            // loop index and total rest are stored unchanged.
            ctx.getSharedPreferences("focus_config", Context.MODE_PRIVATE).edit()
                .putBoolean("lock_session_active", true)
                .putString("lock_session_mode", if (isRestMode) "rest" else "focus")
                .putLong("lock_session_segment_end_ms", endMs)
                .putLong("lock_session_planned_segment_ms", segmentDurationMs.coerceAtLeast(1L))
                .putLong("lock_session_start_ms", sessionStartMs)
                .putLong("lock_current_segment_start_ms", segmentStartMs)
                .putInt("lock_current_loop", loopIndex)
                .putLong("lock_total_rest_ms", totalRestMs)
                .apply()
        }

        // Returns the first orientation other than -1, so the list order sets parser priority. An
        // empty list, or one where every parser answers -1, gives -1.
        @JvmStatic
        @Throws(IOException::class)
        fun getOrientation(parsers: List<*>, reader: OrientationReader): Int {
            val size = parsers.size
            for (i in 0 until size) {
                // Each element is cast to HeaderParser, so a list holding any other type throws
                // ClassCastException when that element is reached.
                val orientation = reader.getOrientation(parsers[i] as HeaderParser)
                if (orientation != -1) {
                    return orientation
                }
            }
            return -1
        }

        // Lazily wraps internalQueryExecutor in an ExecutorDispatcher and stores it in
        // backingFieldMap under QueryDispatcher. Later calls on the same host return that cached
        // dispatcher.
        @JvmStatic
        fun getQueryDispatcher(db: DatabaseHost): CoroutineDispatcher {
            val map = db.backingFieldMap
            var dispatcher = map["QueryDispatcher"]
            if (dispatcher == null) {
                dispatcher = ExecutorDispatcher(db.internalQueryExecutor)
                map["QueryDispatcher"] = dispatcher
            }
            return dispatcher as CoroutineDispatcher
        }

        // Same lazy caching as getQueryDispatcher, but it wraps internalTransactionExecutor under
        // the key TransactionDispatcher, so the two dispatchers never share a map entry.
        @JvmStatic
        fun getTransactionDispatcher(db: DatabaseHost): CoroutineDispatcher {
            val map = db.backingFieldMap
            var dispatcher = map["TransactionDispatcher"]
            if (dispatcher == null) {
                dispatcher = ExecutorDispatcher(db.internalTransactionExecutor)
                map["TransactionDispatcher"] = dispatcher
            }
            return dispatcher as CoroutineDispatcher
        }

        // Mirrors the stream overload of getOrientation: a null stream gives UNKNOWN, and the same
        // buffering and 5242880-byte mark apply before a StreamTypeReader starting at 0 is used.
        @JvmStatic
        @Throws(IOException::class)
        fun getType(pool: ByteArrayPool, stream: InputStream?, parsers: List<*>): ImageHeaderParser.ImageType {
            var input = stream ?: return ImageHeaderParser.ImageType.UNKNOWN
            if (!input.markSupported()) {
                input = RecyclableBufferedInputStream(input, pool)
            }
            input.mark(5242880)
            return getType(parsers, StreamTypeReader(input, 0))
        }

        // The first parser whose answer is not UNKNOWN wins. An empty list or unanimous UNKNOWN
        // returns UNKNOWN, and elements other than HeaderParser throw ClassCastException.
        @JvmStatic
        @Throws(IOException::class)
        fun getType(parsers: List<*>, reader: TypeReader): ImageHeaderParser.ImageType {
            val size = parsers.size
            for (i in 0 until size) {
                val type = reader.getType(parsers[i] as HeaderParser)
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type
                }
            }
            return ImageHeaderParser.ImageType.UNKNOWN
        }

        // True only when the attribute is written in the android namespace. An attribute with the
        // same name under another namespace is not seen.
        @JvmStatic
        fun hasAttribute(parser: XmlPullParser, attrName: String): Boolean {
            return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null
        }

        // API 33 and above is always true, and API 31 or lower is always false. Only API 32
        // depends on the codename.
        @JvmStatic
        fun isAtLeastT(): Boolean {
            val sdk = Build.VERSION.SDK_INT
            if (sdk < 33) {
                if (sdk >= 32) {
                    val codename = Build.VERSION.CODENAME
                    if ("REL" != codename) {
                        val locale = Locale.ROOT
                        // On a pre-release API 32 build, the codename is compared
                        // case-insensitively with Tiramisu. TIRAMISU gives 0 and so true, while
                        // Sv2 gives false because S sorts before T.
                        if (codename.uppercase(locale).compareTo("Tiramisu".uppercase(locale)) >= 0) {
                            return true
                        }
                    }
                }
                return false
            }
            return true
        }

        /** 检测字体缩放是否较大 */
        @JvmStatic
        fun isLargeFontScale(context: Context): Boolean = context.resources.configuration.fontScale >= 1.3f

        // Extension on OnBackPressedDispatcher that registers a callback which starts enabled and
        // passes itself to onBackPressed, so the lambda can disable or remove it.
        @JvmStatic
        fun OnBackPressedDispatcher.addBackCallback(
            owner: LifecycleOwner?,
            onBackPressed: (OnBackPressedCallback) -> Unit
        ) {
            // The callback is always constructed as enabled. Only the lambda, through the callback
            // it receives, can change that later.
            val callback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPressed(this)
                }
            }
            // With an owner, the dispatcher ties the callback to that owner's lifecycle. With null
            // it stays registered until removed explicitly.
            if (owner != null) {
                addCallback(owner, callback)
            } else {
                addCallback(callback)
            }
        }

        /** 按链式布局规则为链上各控件添加求解约束。 */
        @JvmStatic
        fun applyChainConstraints(
            container: WidgetContainer,
            system: LinearSolver,
            widgets: ArrayList<*>?,
            orientation: Int
        ) {
            // orientation 0 selects the horizontal chains with anchor offset 0, and any other
            // value selects the vertical chains with offset 2. anchors[offset] is then each
            // widget's begin side and anchors[offset + 1] its end side.
            val offset: Int
            val chainsSize: Int
            val chainsArray: Array<ChainState>
            if (orientation == 0) {
                chainsSize = container.horizontalChainsSize
                chainsArray = container.horizontalChainsArray
                offset = 0
            } else {
                chainsSize = container.verticalChainsSize
                chainsArray = container.verticalChainsArray
                offset = 2
            }
            // Each chain is handled in two phases. A one-time definition walk records its members,
            // then solver rows are added when the filter allows.
            for (chainIndex in 0 until chainsSize) {
                val chain = chainsArray[chainIndex]
                val defined = chain.defined
                val matchConstraint = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                val first = chain.first
                var lastTargetVariable: SolverVariable? = null
                // The definition walk runs only while defined is false. The line after this block
                // sets it true, so later calls reuse the recorded visible widgets, counts and
                // weights.
                if (!defined) {
                    val chainOrientation = chain.orientation
                    // chainOrientation * 2 picks the begin anchor for the chain's own orientation:
                    // 0 for horizontal, 2 for vertical.
                    var anchorOffset = chainOrientation * 2
                    var widget: WidgetNode = first
                    var previous: WidgetNode = widget
                    var done = false
                    // Walks from first along the end-to-begin links. Every widget, hidden or not,
                    // increments widgetsCount and has its next links cleared before being
                    // relinked.
                    while (!done) {
                        chain.widgetsCount++
                        widget.nextChainWidget[chainOrientation] = null
                        widget.nextMatchWidget[chainOrientation] = null
                        val anchors = widget.anchors
                        // Widgets with visibility 8 stay in the chain links but take no part in
                        // the visible bounds or match accounting.
                        if (widget.visibility != 8) {
                            widget.getLength(chainOrientation)
                            anchors[anchorOffset].getMargin()
                            val nextOffset = anchorOffset + 1
                            anchors[nextOffset].getMargin()
                            anchors[anchorOffset].getMargin()
                            anchors[nextOffset].getMargin()
                            // firstVisibleWidget is set once, while lastVisibleWidget is
                            // overwritten on each visible widget. After the walk they hold the
                            // first and last visible members.
                            if (chain.firstVisibleWidget == null) {
                                chain.firstVisibleWidget = widget
                            }
                            chain.lastVisibleWidget = widget
                            val behaviour = widget.dimensionBehaviours[chainOrientation]
                            if (behaviour == matchConstraint) {
                                val matchDefault = widget.resolvedMatchDefault[chainOrientation]
                                // Match-constraint widgets with resolved default 0, 3 or 2 count
                                // as match widgets. Only positive weights go into totalWeight, so
                                // weights 1, 2 and -1 give 3.
                                if (matchDefault == 0 || matchDefault == 3 || matchDefault == 2) {
                                    chain.widgetsMatchCount++
                                    val weight = widget.weights[chainOrientation]
                                    if (weight > 0.0f) {
                                        chain.totalWeight += weight
                                    }
                                    // Only defaults 0 and 3 join weightedMatchWidgets. A negative
                                    // weight marks hasUndefinedWeights, and zero or positive marks
                                    // hasDefinedWeights.
                                    if (widget.visibility != 8 && behaviour == matchConstraint &&
                                        (matchDefault == 0 || matchDefault == 3)
                                    ) {
                                        if (weight < 0.0f) {
                                            chain.hasUndefinedWeights = true
                                        } else {
                                            chain.hasDefinedWeights = true
                                        }
                                        if (chain.weightedMatchWidgets == null) {
                                            chain.weightedMatchWidgets = ArrayList()
                                        }
                                        chain.weightedMatchWidgets.add(widget)
                                    }
                                    // Match widgets are linked in walk order through
                                    // nextMatchWidget, from firstMatchWidget to lastMatchWidget.
                                    if (chain.firstMatchWidget == null) {
                                        chain.firstMatchWidget = widget
                                    }
                                    val lastMatch = chain.lastMatchWidget
                                    if (lastMatch != null) {
                                        lastMatch.nextMatchWidget[chainOrientation] = widget
                                    }
                                    chain.lastMatchWidget = widget
                                }
                                if (chainOrientation == 0) {
                                    if (widget.matchConstraintMinWidth == 0 && widget.matchConstraintMaxWidth == 0) {
                                        widget.matchConstraintPercentWidth
                                    }
                                } else if (widget.matchConstraintMinHeight == 0 && widget.matchConstraintMaxHeight == 0) {
                                    widget.matchConstraintPercentHeight
                                }
                            }
                        }
                        // Links the previous widget forward to this one. The first step is skipped
                        // because previous and widget start as the same node.
                        if (previous !== widget) {
                            previous.nextChainWidget[chainOrientation] = widget
                        }
                        // The next widget is the owner of this widget's end target. It is accepted
                        // only when its begin anchor points back to this widget, so a one-way
                        // connection ends the chain.
                        val nextTarget = anchors[anchorOffset + 1].target
                        var next: WidgetNode?
                        if (nextTarget != null) {
                            next = nextTarget.owner
                            val backTarget = next.anchors[anchorOffset].target
                            if (backTarget == null || backTarget.owner !== widget) {
                                next = null
                            }
                        } else {
                            next = null
                        }
                        // At the end, widget stays on the current node, so after the loop widget
                        // is the chain's last member.
                        if (next == null) {
                            next = widget
                            done = true
                        }
                        previous = widget
                        widget = next
                    }
                    val firstVisible = chain.firstVisibleWidget
                    if (firstVisible != null) {
                        firstVisible.anchors[anchorOffset].getMargin()
                    }
                    val lastVisible = chain.lastVisibleWidget
                    if (lastVisible != null) {
                        anchorOffset++
                        lastVisible.anchors[anchorOffset].getMargin()
                    }
                    // For horizontal chains in RTL, head is the last widget, otherwise the first.
                    // Chain style and bias are read from head later.
                    chain.last = widget
                    if (chainOrientation == 0 && chain.isRtl) {
                        chain.head = widget
                    } else {
                        chain.head = first
                    }
                    // hasComplexMatchWeights is true only when weighted widgets mix negative
                    // weights with zero or positive ones.
                    chain.hasComplexMatchWeights = chain.hasDefinedWeights && chain.hasUndefinedWeights
                }
                chain.defined = true
                // Solver rows are added only when no filter list is given or the list contains
                // this chain's first widget. The definition above runs either way.
                if (widgets == null || widgets.contains(first)) {
                    val last = chain.last
                    val firstVisible = chain.firstVisibleWidget
                    val lastVisible = chain.lastVisibleWidget
                    val head = chain.head
                    var totalWeights = chain.totalWeight
                    // When the container wraps its content in this orientation, extra bounds keep
                    // each widget's begin past the container's begin and the container's end past
                    // the last widget.
                    val isWrapContent =
                        container.dimensionBehaviours[orientation] == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
                    val isChainSpread: Boolean
                    val isChainSpreadInside: Boolean
                    val isChainPacked: Boolean
                    var widget: WidgetNode
                    // Styles 0, 1 and 2 set the spread, spread-inside and packed flags. Any other
                    // value leaves all three false, so only the shared begin and end rows apply.
                    if (orientation == 0) {
                        val style = head.horizontalChainStyle
                        isChainSpread = style == 0
                        isChainSpreadInside = style == 1
                        isChainPacked = style == 2
                        widget = first
                    } else {
                        val style = head.verticalChainStyle
                        isChainSpread = style == 0
                        isChainSpreadInside = style == 1
                        isChainPacked = style == 2
                        widget = first
                    }
                    var done = false
                    val containerAnchors = container.anchors
                    // Second walk over every chain member, hidden ones included, adding the
                    // begin-side rows and the wrap-content bounds.
                    while (!done) {
                        val begin = widget.anchors[offset]
                        // Base strength is 4, or 1 in packed chains. In packed chains, widgets
                        // other than the first and the first visible are raised to 8 below.
                        var strength = if (isChainPacked) 1 else 4
                        var margin = begin.getMargin()
                        val behaviours = widget.dimensionBehaviours
                        val isSpreadMatch =
                            behaviours[orientation] == matchConstraint && widget.resolvedMatchDefault[orientation] == 0
                        val beginTarget = begin.target
                        // Widgets after the first add their target anchor's margin. A begin margin
                        // of 8 with the previous end margin of 4 gives 12.
                        if (beginTarget != null && widget !== first) {
                            margin = beginTarget.getMargin() + margin
                        }
                        if (isChainPacked && widget !== first && widget !== firstVisible) {
                            strength = 8
                        }
                        val target = begin.target
                        if (target != null) {
                            // Every targeted begin first gets a lower bound at strength 6 for the
                            // first visible widget and 8 for the others, then an equality.
                            if (widget === firstVisible) {
                                system.addGreaterThan(begin.solverVariable, target.solverVariable, margin, 6)
                            } else {
                                system.addGreaterThan(begin.solverVariable, target.solverVariable, margin, 8)
                            }
                            if (isSpreadMatch && !isChainPacked) {
                                strength = 5
                            }
                            // The equality uses strength 5 for a first visible packed widget that
                            // sits in a barrier in this orientation, 5 for spread match widgets
                            // outside packed chains, and otherwise the strength chosen above.
                            val equalityStrength =
                                if (widget === firstVisible && isChainPacked && widget.inBarrier[orientation]) 5 else strength
                            system.addEquality(begin.solverVariable, begin.target.solverVariable, margin, equalityStrength)
                        }
                        val widgetAnchors = widget.anchors
                        // With wrap content, visible match widgets get end ≥ begin at strength 5,
                        // and every widget's begin stays at or after the container's begin at
                        // strength 8.
                        if (isWrapContent) {
                            if (widget.visibility != 8 && behaviours[orientation] == matchConstraint) {
                                system.addGreaterThan(
                                    widgetAnchors[offset + 1].solverVariable,
                                    widgetAnchors[offset].solverVariable,
                                    0,
                                    5
                                )
                            }
                            system.addGreaterThan(
                                widgetAnchors[offset].solverVariable,
                                containerAnchors[offset].solverVariable,
                                0,
                                8
                            )
                        }
                        // The same mutual-link test as in the definition walk decides the next
                        // widget. A missing or one-way link ends this loop.
                        val nextTarget = widgetAnchors[offset + 1].target
                        var next: WidgetNode?
                        if (nextTarget != null) {
                            next = nextTarget.owner
                            val backTarget = next.anchors[offset].target
                            if (backTarget == null || backTarget.owner !== widget) {
                                next = null
                            }
                        } else {
                            next = null
                        }
                        if (next != null) {
                            widget = next
                        } else {
                            done = true
                        }
                    }
                    // The end side is tied only when there is a visible widget and the chain's
                    // last widget has an end target.
                    if (lastVisible != null) {
                        val lastAnchors = last.anchors
                        val endOffset = offset + 1
                        if (lastAnchors[endOffset].target != null) {
                            val end = lastVisible.anchors[endOffset]
                            // Spread match widgets aimed at the container get an end equality at
                            // strength 5. Packed chains aimed at the container get one at strength
                            // 4.
                            if (lastVisible.dimensionBehaviours[orientation] == matchConstraint &&
                                lastVisible.resolvedMatchDefault[orientation] == 0 && !isChainPacked &&
                                end.target.owner === container
                            ) {
                                system.addEquality(end.solverVariable, end.target.solverVariable, -end.getMargin(), 5)
                            } else if (isChainPacked) {
                                val endTarget = end.target
                                if (endTarget.owner === container) {
                                    system.addEquality(end.solverVariable, endTarget.solverVariable, -end.getMargin(), 4)
                                }
                            }
                            // In every case, lastVisible's end is bounded by last's end target,
                            // using the negated end margin at strength 6.
                            system.addLowerThan(
                                end.solverVariable,
                                last.anchors[endOffset].target.solverVariable,
                                -end.getMargin(),
                                6
                            )
                        }
                    }
                    // A wrapping container adds a lower bound from its end anchor to the last
                    // widget's end, using that end's margin at strength 8.
                    if (isWrapContent) {
                        val endOffset = offset + 1
                        val containerEnd = containerAnchors[endOffset].solverVariable
                        val lastEnd = last.anchors[endOffset]
                        system.addGreaterThan(containerEnd, lastEnd.solverVariable, lastEnd.getMargin(), 8)
                    }
                    // Ratio rows need at least two weighted match widgets. With one or none, the
                    // widgets keep only the rows added above.
                    val matched = chain.weightedMatchWidgets
                    if (matched != null) {
                        val count = matched.size
                        if (count > 1) {
                            // When no widget defines a weight, totalWeights becomes the match
                            // count and each missing weight counts as 1 below. Three unweighted
                            // widgets therefore get equal sizes.
                            if (chain.hasUndefinedWeights && !chain.hasComplexMatchWeights) {
                                totalWeights = chain.widgetsMatchCount.toFloat()
                            }
                            var lastMatch: WidgetNode? = null
                            var lastWeight = 0.0f
                            for (matchIndex in 0 until count) {
                                val match = matched[matchIndex] as WidgetNode
                                var weight = match.weights[orientation]
                                val matchAnchors = match.anchors
                                // In a mix of missing and defined weights, a widget without weight
                                // gets end == begin at strength 4 and is left out of the ratios.
                                if (weight < 0.0f) {
                                    if (chain.hasComplexMatchWeights) {
                                        system.addEquality(
                                            matchAnchors[offset + 1].solverVariable,
                                            matchAnchors[offset].solverVariable,
                                            0,
                                            4
                                        )
                                        continue
                                    }
                                    weight = 1.0f
                                }
                                // Weight 0 forces end == begin at strength 8, and this widget does
                                // not become the ratio partner for the next one.
                                if (weight == 0.0f) {
                                    system.addEquality(
                                        matchAnchors[offset + 1].solverVariable,
                                        matchAnchors[offset].solverVariable,
                                        0,
                                        8
                                    )
                                } else {
                                    // Each weighted widget after the first gets one row tying its
                                    // size to the previous weighted widget's size.
                                    if (lastMatch != null) {
                                        val lastAnchors = lastMatch.anchors
                                        val lastBegin = lastAnchors[offset].solverVariable
                                        val endOffset = offset + 1
                                        val lastEnd = lastAnchors[endOffset].solverVariable
                                        val matchBegin = matchAnchors[offset].solverVariable
                                        val matchEnd = matchAnchors[endOffset].solverVariable
                                        val row = system.createRow()
                                        row.constantValue = 0.0f
                                        // Equal weights or a zero total use the 1:1 row. Otherwise
                                        // ratio = (lastWeight / total) / (weight / total). Weights
                                        // 1 and 2 with total 3 give 0.5, so the earlier widget
                                        // ends up half the size of this one.
                                        if (totalWeights != 0.0f && lastWeight != weight) {
                                            if (lastWeight == 0.0f) {
                                                row.variables.put(lastBegin, 1.0f)
                                                row.variables.put(lastEnd, -1.0f)
                                            } else if (weight == 0.0f) {
                                                row.variables.put(matchBegin, 1.0f)
                                                row.variables.put(matchEnd, -1.0f)
                                            } else {
                                                val ratio = lastWeight / totalWeights / (weight / totalWeights)
                                                row.variables.put(lastBegin, 1.0f)
                                                row.variables.put(lastEnd, -1.0f)
                                                row.variables.put(matchEnd, ratio)
                                                row.variables.put(matchBegin, -ratio)
                                            }
                                        } else {
                                            row.variables.put(lastBegin, 1.0f)
                                            row.variables.put(lastEnd, -1.0f)
                                            row.variables.put(matchEnd, 1.0f)
                                            row.variables.put(matchBegin, -1.0f)
                                        }
                                        system.addConstraint(row)
                                    }
                                    lastWeight = weight
                                    lastMatch = match
                                }
                            }
                        }
                    }
                    // With one visible widget or a packed chain, the visible span is centered
                    // between first's begin target and last's end target using head's bias at
                    // strength 7. It is skipped unless both targets exist.
                    if (firstVisible != null && (firstVisible === lastVisible || isChainPacked)) {
                        val begin = first.anchors[offset]
                        val lastAnchors = last.anchors
                        val endOffset = offset + 1
                        var end = lastAnchors[endOffset]
                        val beginTarget = begin.target
                        val beginTargetVariable: SolverVariable? =
                            if (beginTarget != null) beginTarget.solverVariable else null
                        val endTarget = end.target
                        val endTargetVariable: SolverVariable? =
                            if (endTarget != null) endTarget.solverVariable else null
                        val firstVisibleBegin = firstVisible.anchors[offset]
                        if (lastVisible != null) {
                            end = lastVisible.anchors[endOffset]
                        }
                        // For a single visible widget, end is that widget's end anchor, so the
                        // centering spans just that widget.
                        if (beginTargetVariable != null && endTargetVariable != null) {
                            val bias = if (orientation == 0) head.horizontalBias else head.verticalBias
                            val beginMargin = firstVisibleBegin.getMargin()
                            val endMargin = end.getMargin()
                            system.addCentering(
                                firstVisibleBegin.solverVariable,
                                beginTargetVariable,
                                beginMargin,
                                bias,
                                endTargetVariable,
                                end.solverVariable,
                                endMargin,
                                7
                            )
                        }
                    } else if (isChainSpread && firstVisible != null) {
                        // Spread chains center each visible widget between its visible neighbours
                        // with bias 0.5. The first uses the chain start, and the last uses last's
                        // end target.
                        val matchCount = chain.widgetsMatchCount
                        // True only when every chain member is a match widget. For example, 3 of 3
                        // gives strength 8, while 2 of 3 or 0 of 0 gives 5.
                        val applyFixedEquality = matchCount > 0 && chain.widgetsCount == matchCount
                        var current: WidgetNode? = firstVisible
                        var previousVisible: WidgetNode = firstVisible
                        var nextVisible: WidgetNode?
                        while (current != null) {
                            nextVisible = current.nextChainWidget[orientation]
                            // Skips hidden widgets (visibility 8) along nextChainWidget, so
                            // centering pairs only visible neighbours.
                            while (nextVisible != null && nextVisible.visibility == 8) {
                                nextVisible = nextVisible.nextChainWidget[orientation]
                            }
                            if (nextVisible != null || current === lastVisible) {
                                val currentAnchors = current.anchors
                                val begin = currentAnchors[offset]
                                val beginVariable = begin.solverVariable
                                val beginTarget = begin.target
                                var beginTargetVariable: SolverVariable? =
                                    if (beginTarget != null) beginTarget.solverVariable else null
                                // Later widgets hang off the previous visible widget's end. The
                                // first visible one uses first's begin target, which may belong to
                                // a hidden leading widget.
                                if (previousVisible !== current) {
                                    beginTargetVariable = previousVisible.anchors[offset + 1].solverVariable
                                } else if (current === firstVisible) {
                                    val firstTarget = first.anchors[offset].target
                                    beginTargetVariable = if (firstTarget != null) firstTarget.solverVariable else null
                                }
                                val beginMargin = begin.getMargin()
                                val endOffset = offset + 1
                                var endMargin = currentAnchors[endOffset].getMargin()
                                val nextAnchor: Anchor?
                                val nextVariable: SolverVariable?
                                if (nextVisible != null) {
                                    nextAnchor = nextVisible.anchors[offset]
                                    nextVariable = nextAnchor.solverVariable
                                } else {
                                    nextAnchor = last.anchors[endOffset].target
                                    nextVariable = if (nextAnchor != null) nextAnchor.solverVariable else null
                                }
                                val endVariable = currentAnchors[endOffset].solverVariable
                                if (nextAnchor != null) {
                                    endMargin = nextAnchor.getMargin() + endMargin
                                }
                                // Between neighbours the margin is the previous end margin plus
                                // this begin margin. The first and last visible widgets use only
                                // their own margin, so outer gaps are not doubled.
                                var margin = previousVisible.anchors[endOffset].getMargin() + beginMargin
                                if (beginVariable != null && beginTargetVariable != null &&
                                    nextVariable != null && endVariable != null
                                ) {
                                    if (current === firstVisible) {
                                        margin = firstVisible.anchors[offset].getMargin()
                                    }
                                    if (current === lastVisible) {
                                        endMargin = lastVisible!!.anchors[endOffset].getMargin()
                                    }
                                    system.addCentering(
                                        beginVariable,
                                        beginTargetVariable,
                                        margin,
                                        0.5f,
                                        nextVariable,
                                        endVariable,
                                        endMargin,
                                        if (applyFixedEquality) 8 else 5
                                    )
                                }
                            }
                            // A hidden current widget leaves previousVisible on the last visible
                            // widget.
                            if (current.visibility == 8) {
                                current = previousVisible
                            }
                            previousVisible = current
                            current = nextVisible
                        }
                    } else if (isChainSpreadInside && firstVisible != null) {
                        // Spread-inside centers only the interior visible widgets between their
                        // visible neighbours, at strength 8 when every member is a match widget
                        // and 4 otherwise. The outer widgets are pinned separately below.
                        val matchCount = chain.widgetsMatchCount
                        val applyFixedEquality = matchCount > 0 && chain.widgetsCount == matchCount
                        var current: WidgetNode? = firstVisible
                        var previousVisible: WidgetNode = firstVisible
                        var nextVisible: WidgetNode?
                        while (current != null) {
                            nextVisible = current.nextChainWidget[orientation]
                            while (nextVisible != null && nextVisible.visibility == 8) {
                                nextVisible = nextVisible.nextChainWidget[orientation]
                            }
                            // First and last visible widgets are skipped here, so a chain with two
                            // visible widgets adds no interior rows.
                            if (current !== firstVisible && current !== lastVisible && nextVisible != null) {
                                // When the next visible widget is the last visible one,
                                // nextVisible is cleared. This widget is then centered against
                                // lastVisible's begin, and the loop ends after it.
                                if (nextVisible === lastVisible) {
                                    nextVisible = null
                                }
                                val currentAnchors = current.anchors
                                val begin = currentAnchors[offset]
                                val beginVariable = begin.solverVariable
                                val previousAnchors = previousVisible.anchors
                                val endOffset = offset + 1
                                val beginTargetVariable = previousAnchors[endOffset].solverVariable
                                val beginMargin = begin.getMargin()
                                val endMargin = currentAnchors[endOffset].getMargin()
                                val nextAnchor: Anchor?
                                val nextVariable: SolverVariable?
                                val endVariable: SolverVariable?
                                if (nextVisible != null) {
                                    nextAnchor = nextVisible.anchors[offset]
                                    nextVariable = nextAnchor.solverVariable
                                    val nextTarget = nextAnchor.target
                                    endVariable = if (nextTarget != null) nextTarget.solverVariable else null
                                } else {
                                    nextAnchor = lastVisible!!.anchors[offset]
                                    nextVariable = if (nextAnchor != null) nextAnchor.solverVariable else null
                                    endVariable = currentAnchors[endOffset].solverVariable
                                }
                                val totalEndMargin = if (nextAnchor != null) nextAnchor.getMargin() + endMargin else endMargin
                                val totalBeginMargin = previousVisible.anchors[endOffset].getMargin() + beginMargin
                                val strength = if (applyFixedEquality) 8 else 4
                                if (beginVariable != null && beginTargetVariable != null &&
                                    nextVariable != null && endVariable != null
                                ) {
                                    system.addCentering(
                                        beginVariable,
                                        beginTargetVariable,
                                        totalBeginMargin,
                                        0.5f,
                                        nextVariable,
                                        endVariable,
                                        totalEndMargin,
                                        strength
                                    )
                                }
                            }
                            if (current.visibility == 8) {
                                current = previousVisible
                            }
                            previousVisible = current
                            current = nextVisible
                        }
                        // With two or more visible widgets, firstVisible's begin and lastVisible's
                        // end are pinned to the chain's outer targets at strength 5. With one
                        // visible widget, that widget is centered between both targets instead.
                        val firstBegin = firstVisible.anchors[offset]
                        val firstTarget = first.anchors[offset].target
                        // lastVisible is non-null here because the definition walk sets it on the
                        // same visible widget that sets firstVisible.
                        val lastAnchors = lastVisible!!.anchors
                        val endOffset = offset + 1
                        val lastEnd = lastAnchors[endOffset]
                        val lastTarget = last.anchors[endOffset].target
                        if (firstTarget != null) {
                            if (firstVisible !== lastVisible) {
                                system.addEquality(firstBegin.solverVariable, firstTarget.solverVariable, firstBegin.getMargin(), 5)
                            } else if (lastTarget != null) {
                                system.addCentering(
                                    firstBegin.solverVariable,
                                    firstTarget.solverVariable,
                                    firstBegin.getMargin(),
                                    0.5f,
                                    lastEnd.solverVariable,
                                    lastTarget.solverVariable,
                                    lastEnd.getMargin(),
                                    5
                                )
                            }
                        }
                        if (lastTarget != null && firstVisible !== lastVisible) {
                            system.addEquality(lastEnd.solverVariable, lastTarget.solverVariable, -lastEnd.getMargin(), 5)
                        }
                    }
                    // Spread and spread-inside chains with two or more visible widgets also get
                    // one strength-5 centering from firstVisible's begin to the chain's end
                    // target.
                    if ((isChainSpread || isChainSpreadInside) && firstVisible != null && firstVisible !== lastVisible) {
                        val firstAnchors = firstVisible.anchors
                        val begin = firstAnchors[offset]
                        val endWidget = lastVisible ?: firstVisible
                        val endOffset = offset + 1
                        val endAnchors = endWidget.anchors
                        var end = endAnchors[endOffset]
                        val beginTarget = begin.target
                        val beginTargetVariable: SolverVariable? =
                            if (beginTarget != null) beginTarget.solverVariable else null
                        val endTarget = end.target
                        var endTargetVariable: SolverVariable? =
                            if (endTarget != null) endTarget.solverVariable else null
                        // When hidden widgets trail the last visible one, the end target is taken
                        // from last's end anchor rather than from the visible end widget.
                        if (last !== endWidget) {
                            val lastTarget = last.anchors[endOffset].target
                            if (lastTarget != null) {
                                lastTargetVariable = lastTarget.solverVariable
                            }
                            endTargetVariable = lastTargetVariable
                        }
                        if (firstVisible === endWidget) {
                            end = firstAnchors[endOffset]
                        }
                        if (beginTargetVariable != null && endTargetVariable != null) {
                            val beginMargin = begin.getMargin()
                            val endMargin = endAnchors[endOffset].getMargin()
                            system.addCentering(
                                begin.solverVariable,
                                beginTargetVariable,
                                beginMargin,
                                0.5f,
                                endTargetVariable,
                                end.solverVariable,
                                endMargin,
                                5
                            )
                        }
                    }
                }
            }
        }

        // Compares byteCount bytes of a starting at aOffset with b starting at bOffset. a =
        // [1,2,3], aOffset 1 against b = [2,3], bOffset 0, count 2 gives true, and count 0 always
        // gives true. Ranges past either array throw ArrayIndexOutOfBoundsException.
        @JvmStatic
        fun rangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
            for (i in 0 until byteCount) {
                if (a[i + aOffset] != b[i + bOffset]) {
                    return false
                }
            }
            return true
        }

        // From API level 31 adds fontWeightAdjustment to the typeface weight, clamps to 1..1000
        // and keeps italic: weight 400 + 300 gives 700, 900 + 300 gives 1000. Otherwise returns
        // null when the level is older, the adjustment is 0 or Int.MAX_VALUE, or the typeface is
        // null.
        @JvmStatic
        fun createAdjustedTypeface(configuration: Configuration, typeface: Typeface?): Typeface? {
            if (Build.VERSION.SDK_INT >= 31 && configuration.fontWeightAdjustment != Int.MAX_VALUE &&
                configuration.fontWeightAdjustment != 0 && typeface != null
            ) {
                val weight = typeface.weight
                return Typeface.create(
                    typeface,
                    CompatHelpers.clamp(configuration.fontWeightAdjustment + weight, 1, 1000),
                    typeface.isItalic
                )
            }
            return null
        }

        /** 以带圆角底色的小标签形式展示文本列表，列表为空时隐藏容器。 */
        @JvmStatic
        fun showTags(layout: LinearLayout, context: Context, tags: List<*>) {
            // Existing children are removed first, so repeated calls replace the tags instead of
            // appending. An empty list also leaves the layout with no children.
            layout.removeAllViews()
            if (tags.isEmpty()) {
                layout.visibility = View.GONE
                return
            }
            layout.visibility = View.VISIBLE
            // Sizes are given in dp and truncated to pixels. At density 2.0 the padding is 16 by 6
            // px, the spacing 12 px and the corner radius 8 px, while at 1.5 the vertical padding
            // truncates from 4.5 to 4.
            val density = context.resources.displayMetrics.density
            val horizontalPadding = (8 * density).toInt()
            val verticalPadding = (3 * density).toInt()
            val spacing = (6 * density).toInt()
            val textColor = ThemeUtils.getThemeColor(context, R.attr.colorPrimary, 0)
            // Text uses the color from ThemeUtils.getThemeColor, and the background uses the same
            // color with its alpha set to 25 by ColorAlpha.
            val backgroundColor = ColorAlpha.setAlpha(textColor, 25)
            val radius = density * 4.0f
            tags.forEachIndexed { index, item ->
                val text = item as String
                val view = TextView(context)
                view.text = text
                view.setTextColor(textColor)
                view.setTextSize(2, 11.0f)
                val drawable = GradientDrawable()
                drawable.cornerRadius = radius
                drawable.setColor(backgroundColor)
                view.background = drawable
                view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                val params: ViewGroup.MarginLayoutParams = LinearLayout.LayoutParams(-2, -2)
                // Only the first tag has no start margin, so spacing appears between tags and
                // never before the first.
                params.marginStart = if (index == 0) 0 else spacing
                layout.addView(view, params)
            }
        }

        // Without a theme, values come from the resources and AttributeSet only. With one, theme
        // and style values apply, with no default style attribute or resource. The caller must
        // recycle the returned TypedArray.
        @JvmStatic
        fun obtainAttributes(
            resources: Resources,
            theme: Resources.Theme?,
            set: AttributeSet?,
            attrs: IntArray
        ): TypedArray {
            if (theme == null) {
                return resources.obtainAttributes(set, attrs)
            }
            return theme.obtainStyledAttributes(set, attrs, 0, 0)
        }

        // Throws IllegalArgumentException with message when condition is false. The overload below
        // throws the same exception with no message.
        @JvmStatic
        fun checkArgument(message: String, condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun checkArgument(condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException()
            }
        }

        // Throws NullPointerException with a fixed message. The value itself is not returned, so
        // callers keep using their own reference.
        @JvmStatic
        fun checkNotNull(value: Any?) {
            if (value == null) {
                throw NullPointerException("Argument must not be null")
            }
        }

        // (offset or byteCount) < 0 catches either value being negative through the sign bit in
        // one test. size - offset is used so no addition can overflow: size 10, offset 4,
        // byteCount 7 throws since 6 < 7, while byteCount 6 passes.
        @JvmStatic
        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
            }
        }

        /** 检查权限及其对应的 AppOps；返回 0 为已授予，-1 为拒绝，-2 为被 AppOps 拒绝。 */
        @JvmStatic
        fun checkSelfPermission(context: Context, permission: String): Int {
            // Checks the process's own pid and uid. The AppOps result only matters after the plain
            // permission check has passed.
            val pid = android.os.Process.myPid()
            val uid = android.os.Process.myUid()
            var packageName: String? = context.packageName
            val checkResult = context.checkPermission(permission, pid, uid)
            var result = -1
            // A denied permission check returns -1 at once without consulting AppOps.
            if (checkResult != -1) {
                // Permissions that map to no AppOps op are granted on the plain check alone and
                // return 0.
                val op = PermissionOps.permissionToOp(permission)
                if (op != null) {
                    // A null package name falls back to the first package owning the uid. A uid
                    // with no packages returns -1.
                    if (packageName == null) {
                        val packages = context.packageManager.getPackagesForUid(uid)
                        if (packages == null || packages.size <= 0) {
                            return result
                        }
                        packageName = packages[0]
                    }
                    val currentUid = android.os.Process.myUid()
                    val currentPackage = context.packageName
                    val opResult: Int
                    // For this app's own uid and package on API level 29+, the op is checked for
                    // the calling uid. Only if that mode is 0 is it checked again for this uid
                    // under the op package name. Other cases note a proxy op instead.
                    if (currentUid == uid && PackageUtils.areEqual(currentPackage, packageName)) {
                        if (Build.VERSION.SDK_INT >= 29) {
                            val manager = PermissionOpsApi29.getAppOpsManager(context)
                            var mode = PermissionOpsApi29.checkOpNoThrow(manager, op, Binder.getCallingUid(), packageName)
                            if (mode == 0) {
                                mode = PermissionOpsApi29.checkOpNoThrow(
                                    manager,
                                    op,
                                    uid,
                                    PermissionOpsApi29.getOpPackageName(context)
                                )
                            }
                            opResult = mode
                        } else {
                            opResult = PermissionOps.noteProxyOpNoThrow(
                                PermissionOps.getSystemService(context, AppOpsManager::class.java),
                                op,
                                packageName
                            )
                        }
                    } else {
                        opResult = PermissionOps.noteProxyOpNoThrow(
                            PermissionOps.getSystemService(context, AppOpsManager::class.java),
                            op,
                            packageName
                        )
                    }
                    // Any AppOps mode other than 0 becomes -2, separating an AppOps refusal from a
                    // denied permission (-1).
                    if (opResult != 0) {
                        return -2
                    }
                }
                result = 0
            }
            return result
        }

        // API level 31+ returns the distance EdgeEffectApi31 reports. Older levels apply the pull
        // and report the full deltaDistance as consumed.
        @JvmStatic
        fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectApi31.onPullDistance(effect, deltaDistance, displacement)
            }
            EdgeEffectApi21.onPull(effect, deltaDistance, displacement)
            return deltaDistance
        }

        // Counts Unicode code points, so a surrogate pair counts once: a lone emoji outside the
        // Basic Multilingual Plane has length 2 but gives 1. The empty string gives 0.
        @JvmStatic
        fun String.codePointLength(): Int {
            return if (length != 0) codePointCount(0, length) else 0
        }

        /**
         * 从 SharedPreferences 读取专注预设配置，返回 FocusPresetEntity。
         */
        @JvmStatic
        fun loadFocusPreset(prefs: SharedPreferences): FocusPresetEntity =
            FocusPresetEntity(
                "",
                prefs.getInt("focus_duration", 25),
                prefs.getInt("loop_count", 1).coerceAtLeast(1),
                prefs.getInt("rest_interval", 5),
                prefs.getBoolean("rest_permission_whitelist", true),
                false
            )

        // Type 1 gives an AlternateCorner, while 0 and every other value give a DefaultCorner.
        // Each call creates a new instance.
        @JvmStatic
        fun createCornerTreatment(type: Int): ViewBindings {
            if (type != 0) {
                if (type != 1) {
                    return DefaultCorner()
                }
                return AlternateCorner()
            }
            return DefaultCorner()
        }

        // Passes null as the second argument to DatabaseHost.query. The caller owns the returned
        // Cursor and must close it.
        @JvmStatic
        fun query(db: DatabaseHost, sqLiteQuery: QueryStatement): Cursor {
            return db.query(sqLiteQuery, null)
        }

        // Returns a new EdgeStyle each call, so no edge treatment is shared between callers.
        @JvmStatic
        fun createEdgeTreatment(): EdgeStyle {
            return EdgeStyle()
        }

        /** 递归删除目录下的文件（目录本身保留），全部成功时返回 true。 */
        @JvmStatic
        fun deleteFilesRecursively(file: File): Boolean {
            // Only files are deleted. Directories at every level remain, and a directory whose
            // listFiles returns null makes the result false.
            if (file.isDirectory) {
                val files = file.listFiles() ?: return false
                var success = true
                for (child in files) {
                    // The recursive call comes before && success, so short-circuiting never skips
                    // a child after an earlier failure.
                    success = deleteFilesRecursively(child) && success
                }
                return success
            }
            file.delete()
            return true
        }

        @JvmStatic
        fun dropFtsSyncTriggers(db: FrameworkSQLiteDatabase) {
            // Trigger names are collected and the cursor is closed by use before any DROP runs, so
            // the schema is not changed while the sqlite_master cursor is open.
            val triggers = buildList<String> {
                db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { cursor ->
                    while (cursor.moveToNext()) {
                        add(cursor.getString(0))
                    }
                }
            }
            // Only triggers whose names start with room_fts_content_sync_ are dropped. IF EXISTS
            // keeps the statement from failing when a trigger is already gone.
            for (triggerName in triggers) {
                if (triggerName.startsWith("room_fts_content_sync_")) {
                    db.execSQL("DROP TRIGGER IF EXISTS $triggerName")
                }
            }
        }

        // Searches only the children and their subtrees, never view itself. A non-ViewGroup gives
        // null, and the first child in index order with a match wins.
        @JvmStatic
        fun findViewInChildren(view: View, id: Int): View? {
            if (view !is ViewGroup) {
                return null
            }
            val childCount = view.childCount
            for (i in 0 until childCount) {
                val found = view.getChildAt(i).findViewById<View>(id)
                if (found != null) {
                    return found
                }
            }
            return null
        }

        // Walks up from this fragment. A NavHostFragment, or a primary navigation fragment in its
        // parent manager that is one, supplies the controller before the ancestor is tried.
        @JvmStatic
        fun Fragment.findNavController(): NavController {
            var current: Fragment? = this
            while (current != null) {
                if (current is NavHostFragment) return current.navController
                val primaryNav =
                    current.parentFragmentManager.primaryNavigationFragment
                if (primaryNav is NavHostFragment) return primaryNav.navController
                current = current.parentFragment
            }
            // Fallbacks in order: this fragment's view, then a DialogFragment's dialog window
            // decor view. If none applies, error() throws IllegalStateException.
            view?.let { return Navigation.findNavController(it) }
            val dialogDecor =
                (this as? DialogFragment)?.dialog?.window?.decorView
            if (dialogDecor != null) {
                return Navigation.findNavController(dialogDecor)
            }
            error("Fragment $this does not have a NavController set")
        }

        // Only a ShadowDrawable background changes. Any other background, and the view's own
        // elevation, are left as they are.
        @JvmStatic
        fun setElevation(view: View, elevation: Float) {
            val background = view.background
            if (background is ShadowDrawable) {
                background.setElevation(elevation)
            }
        }

        // Same resource-first order as getDrawable: the list is loaded by id through
        // ResourceColors, otherwise it comes from TypedArray.getColorStateList.
        @JvmStatic
        fun getColorStateList(context: Context, array: TypedArray, index: Int): ColorStateList? {
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val list = ResourceColors.getColorStateList(context, resourceId)
                    if (list != null) {
                        return list
                    }
                }
            }
            return array.getColorStateList(index)
        }

        @JvmStatic
        fun setParentAbsoluteElevation(view: View) {
            val background = view.background
            if (background is ShadowDrawable) {
                setParentAbsoluteElevation(view, background)
            }
        }

        // Overload for TintedAttributes with the same resource-id-first fallback. An id of 0 or a
        // null result goes straight to the attribute's own list.
        @JvmStatic
        fun getColorStateList(context: Context, attributes: TintedAttributes, index: Int): ColorStateList? {
            if (attributes.hasValue(index)) {
                val resourceId = attributes.getResourceId(index, 0)
                if (resourceId != 0) {
                    val list = ResourceColors.getColorStateList(context, resourceId)
                    if (list != null) {
                        return list
                    }
                }
            }
            return attributes.getColorStateList(index)
        }

        /** 累加所有父 View 的高度作为阴影叠加所需的父级绝对高度。 */
        @JvmStatic
        fun setParentAbsoluteElevation(view: View, drawable: ShadowDrawable) {
            // Runs only when the drawable's shadowSpec exists and is enabled. It sums
            // ViewElevation.getElevation over every View ancestor, so parents at 2 and 4 give 6.
            val spec = drawable.drawableState.shadowSpec
            if (spec != null && spec.enabled) {
                var parent = view.parent
                var elevation = 0.0f
                while (parent is View) {
                    val viewMap = ViewRegistry.viewMap
                    elevation += ViewElevation.getElevation(parent)
                    parent = parent.parent
                }
                val state = drawable.drawableState
                // updateZ is called only when the summed value differs from the stored one, so
                // repeated calls with an unchanged hierarchy do nothing further.
                if (state.parentElevation != elevation) {
                    state.parentElevation = elevation
                    drawable.updateZ()
                }
            }
        }

        // Lower-cased with Locale.ROOT so the device locale cannot change the result, and a null
        // brand gives an empty string.
        @JvmStatic
        fun getBrand(): String {
            return Build.BRAND?.lowercase(Locale.ROOT) ?: ""
        }

        // Forwards to DrawableTint. setTintList below does the same for a ColorStateList,
        // including null.
        @JvmStatic
        fun setTint(drawable: Drawable, color: Int) {
            DrawableTint.setTint(drawable, color)
        }

        // Same normalization as getBrand: a Locale.ROOT lower-case copy of the manufacturer, or an
        // empty string when it is null.
        @JvmStatic
        fun getManufacturer(): String {
            return Build.MANUFACTURER?.lowercase(Locale.ROOT) ?: ""
        }

        @JvmStatic
        fun setTintList(drawable: Drawable, tint: ColorStateList?) {
            DrawableTint.setTintList(drawable, tint)
        }
    }
}
