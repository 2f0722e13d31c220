/*
 * Wraps one target object and a mode chosen by the constructor. Most interface methods cast target
 * to the type they need, so calling one that does not match the constructor used throws
 * ClassCastException. The methods cover bottom-navigation selection, swipe dismissal, state passed
 * on to views, an app bar or a dialog, and copying a stream into a file through a pooled buffer.
 * Only f and toString read mode, and dataUrlToStream needs no instance.
 */
package app.media

import android.content.res.Resources
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.c1_2
import app.ui.TabItemSelectedListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.button.MaterialButtonToggleGroup
import j0.f2_2
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Field
import java.util.concurrent.TimeUnit

/**
 * Merged callback class; [mode] selects which of its behaviours applies.
 */
class MultiModeHandler(
    @JvmField var target: Any?,
    @JvmField var mode: Int
) : p2.f_2, j2.a_2, w2.a_2, j0.v_2, k0.u_2,
    com.google.android.material.internal.m_2,
    com.google.android.material.button.a_2,
    h.m_2 {

    constructor(timeUnit: TimeUnit) : this(g6.l_2(f6.f_2.h, timeUnit), mode = 21)

    /**
     * this cannot be used in the delegation call, so target starts as null and is set to
     * n2.f_2(this) in the body.
     */
    constructor() : this(target = null, mode = 3) {
        target = n2.f_2(this)
    }

    constructor(delegate: g6.l_2) : this(target = delegate, mode = 21)

    constructor(source: Resources) : this(target = source, mode = 5)

    constructor(base: Field) : this(target = base, mode = 16)

    /**
     * A value of 22 gives an empty LinkedHashSet with mode 22; any other value, such as 5, gives a
     * g6.l_2 in minutes with mode 21.
     */
    constructor(mode: Int) : this(
        target = if (mode != 22) g6.l_2(f6.f_2.h, TimeUnit.MINUTES) else LinkedHashSet<Any>(),
        mode = if (mode != 22) 21 else mode
    )

    constructor(view: MaterialButtonToggleGroup) : this(target = view, mode = 10)

    /**
     * Both values are clamped into 0..1 and stay 0.1 and 0.6; target stays null.
     */
    constructor(context: SwipeDismissBehavior<*>) : this(target = null, mode = 15) {
        context.f = minOf(maxOf(0.0f, 0.1f), 1.0f)
        context.g = minOf(maxOf(0.0f, 0.6f), 1.0f)
        context.d = 0
    }

    /**
     * Navigates only when a TabItemSelectedListener is set, the fragment does not suppress tab
     * navigation, and the tab is not already current. It returns false on every path.
     */
    override fun a(other: h.o_2, view: MenuItem): Boolean {
        val navListener = (target as com.google.android.material.navigation.l_2).e
        if (navListener != null) {
            val tabListener = navListener as TabItemSelectedListener
            val fragment = tabListener.fragment
            val tabNavController = tabListener.tabNavController
            if (!fragment.suppressTabNavigation) {
                val current = tabNavController.f()
                // Only navigate when the selected tab is not already shown
                if (current == null || current.h != view.itemId) {
                    val startId = tabNavController.h().s
                    val options = z0.v_2(true, true, startId, false, false, -1, -1, -1, -1)
                    tabNavController.k(view.itemId, null, options)
                }
            }
        }
        return false
    }

    /**
     * Moves the view and returns true only when w accepts it. For a width of 400, direction 0
     * shifts it by -400 in RTL and +400 otherwise, direction 1 does the reverse, and any other
     * direction shifts it by +400.
     */
    override fun b(callback: View): Boolean {
        val baseDialog = target as SwipeDismissBehavior<*>
        if (baseDialog.w(callback)) {
            val isRtl = j0.g0_2.d(callback) == 1
            val direction = (target as SwipeDismissBehavior<*>).d
            // Move the view off screen in the swipe direction, mirrored for RTL
            val shift = if ((direction == 0 && isRtl) || (direction == 1 && !isRtl)) {
                -callback.width
            } else {
                callback.width
            }
            callback.offsetLeftAndRight(shift)
            callback.setAlpha(0.0f)
            return true
        }
        return false
    }

    /**
     * The fields of event are increased in place, so repeated calls with the same object
     * accumulate. With event.a at 16 and scaffold at 8 in a left-to-right layout, left becomes 24,
     * and top passes through unchanged.
     */
    override fun d(owner: View, state: f2_2, event: c1_2): f2_2 {
        event.d += state.a()
        val isRtl = j0.g0_2.d(owner) == 1
        val scaffold = state.b()
        val nav = state.c()
        event.a += if (isRtl) nav else scaffold
        val left = event.a
        event.c += if (isRtl) scaffold else nav
        val right = event.c
        val top = event.b
        val bottom = event.d
        j0.g0_2.k(owner, left, top, right, bottom)
        return state
    }

    override fun f(owner: View, state: f2_2): f2_2 {
        when (mode) {
            6 -> {
                val bar = target as AppBarLayout
                // The new state is kept only when j0.f0_2.b(bar) is true; otherwise null is
                // stored.
                val inset = if (j0.f0_2.b(bar)) state else null
                if (!i0.b_2.a(bar.g, inset)) {
                    bar.g = inset
                    val dest = bar.B
                    // The bar draws only when bar.B is set and the top inset is positive.
                    val drawTop = dest != null && bar.getTopInset() > 0
                    bar.setWillNotDraw(!drawTop)
                    bar.requestLayout()
                }
                return state
            }
            else -> {
                val dialog = target as k3.h_2
                val scrim = dialog.t
                // The previous k3.g_2 is removed from W before it is replaced, and the contains
                // check keeps the new one from being added twice.
                if (scrim != null) {
                    dialog.f.W.remove(scrim)
                }
                dialog.t = k3.g_2(dialog.p, state)
                dialog.t.e(dialog.getWindow())
                val progressIndicator = dialog.f
                val sheetDrawable = dialog.t
                val listeners = progressIndicator.W
                if (!listeners.contains(sheetDrawable)) {
                    listeners.add(sheetDrawable)
                }
                return state
            }
        }
    }

    override fun g(layout: h.o_2) {
    }

    /**
     * Returns true only when the whole input has reached the file. An IOException from opening,
     * reading or writing gives false instead. The input stream is left open for the caller.
     */
    override fun h(model: Any?, options: File, represented: j2.k_2): Boolean {
        val target = (model as InputStream)
        val refBucket = (this.target as m2.h_2).c(65536, ByteArray::class.java) as ByteArray
        var copySucceeded = false
        var outputStream: OutputStream? = null
        try {
            val file = FileOutputStream(options)
            outputStream = file
            while (true) {
                // read may fill less than the buffer, so only bytesRead bytes are written: a
                // 70000-byte stream takes 65536, then 4464, then -1.
                val bytesRead = target.read(refBucket)
                if (bytesRead == -1) {
                    outputStream.close()
                    break
                }
                outputStream.write(refBucket, 0, bytesRead)
            }
            copySucceeded = true
        } catch (ignored: IOException) {
            Log.isLoggable("StreamEncoder", 3)
        } finally {
            if (outputStream != null) {
            try {
                outputStream.close()
            } catch (next: IOException) {
            }
            }
            (this.target as m2.h_2).g(refBucket)
        }
        return copySucceeded
    }

    override fun i(source1: l2.z_2?, source2: j2.k_2): l2.z_2? {
        val resources = target as Resources
        val drawable = if (source1 == null) null else s2.e_2(resources, source1)
        return drawable
    }

    override fun toString(): String {
        return when (mode) {
            // Mode 20 needs a String target, so a target of abc gives <abc>.
            20 -> "<" + target as String + ">"
            else -> super.toString()
        }
    }

    companion object {
        /**
         * Accepts only strings that start with data:image and whose part before the first comma
         * ends in ;base64. A header such as data:image/png;base64 passes, while one without
         * ;base64 throws. Text after the comma is Base64-decoded, and malformed Base64 makes
         * Base64.decode throw IllegalArgumentException.
         */
        @JvmStatic
        fun dataUrlToStream(dataUrl: String): ByteArrayInputStream {
            if (!dataUrl.startsWith("data:image")) {
                throw IllegalArgumentException("Not a valid image data URL.")
            }
            val commaIndex: Int = dataUrl.indexOf(',')
            if (commaIndex == -1) {
                throw IllegalArgumentException("Missing comma in data URL.")
            }
            if (!dataUrl.substring(0, commaIndex).endsWith(";base64")) {
                throw IllegalArgumentException("Not a base64 image data URL.")
            }
            val base64String: String = dataUrl.substring(commaIndex + 1)
            val imageBytes: ByteArray = Base64.decode(base64String, Base64.DEFAULT)
            return ByteArrayInputStream(imageBytes)
        }
    }
}
