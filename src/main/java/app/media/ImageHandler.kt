/*
 * Bundles unrelated helpers behind one class that implements many interfaces. f opens files as
 * InputStreams that k closes, h writes the bytes behind a GIF drawable to a file, and i copies
 * those bytes into a new array-backed result. getAuthManager lazily creates one shared
 * AuthManager, computeIndicatorRect and setIndicatorBounds place a tab indicator's horizontal
 * edges, and formatDuration renders a minute count as text.
 */
package app.media

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import app.ui.AppUtils
import com.bumptech.glide.load.EncodeStrategy
import com.google.android.material.tabs.TabLayout
import com.landevia.todo.auth.AuthManager
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Merged handler: file opener, GIF encoder and transcoder, lifecycle callbacks,
 * tab indicator bounds, duration formatting and auth helpers. [mode] tells the variants apart.
 */
open class ImageHandler(
    @JvmField var mode: Int
) : p2.q_2, s2.p_2, s2.e0_2, j2.m_2, w2.a_2,
    com.bumptech.glide.manager.h_2, com.bumptech.glide.manager.g_2,
    com.bumptech.glide.manager.n_2,
    d3.c_2, d3.a_2 {

    constructor() : this(MODE_DEFAULT)

    // Modes 22..29 are kept as given; any other value falls back to 21.
    constructor(layout: Int, extra: Int) : this(
        layout.takeIf { it in 22..29 } ?: MODE_FALLBACK
    )

    final override fun a(): Class<*> = InputStream::class.java

    final override fun b(image: Bitmap, height: m2.d_2) {
    }

    final override fun c(activity: Activity) {
    }

    final override fun d(request: com.bumptech.glide.manager.i_2) {
        request.j()
    }

    final override fun e(): Any {
        return ArrayList<Any>()
    }

    /**
     * The returned stream stays open until it is passed to k.
     */
    final override fun f(file: File): Any? = FileInputStream(file)

    final override fun g(request: com.bumptech.glide.manager.i_2) {
    }

    /**
     * Returns true unless c3.b_2.d throws IOException. The casts throw if the model is not an
     * l2.z_2 holding a v2.c_2 over an h2.e_2, and asReadOnlyBuffer leaves the position of the
     * drawable's own buffer untouched.
     */
    final override fun h(model: Any?, options: File, parts: j2.k_2): Boolean {
        val resource = model as l2.z_2
        val gifDrawable = (resource.get() as v2.c_2)
        val targets = try {
            c3.b_2.d((gifDrawable.a.a.a as h2.e_2).d.asReadOnlyBuffer(), options)
            true
        } catch (e: IOException) {
            Log.isLoggable("GifEncoder", 5)
            false
        }
        return targets
    }

    final override fun i(source1: l2.z_2, source2: j2.k_2): l2.z_2 {
        val gifDrawable = (source1.get() as v2.c_2)
        val buffer = (gifDrawable.a.a.a as h2.e_2).d.asReadOnlyBuffer()
        // A read-only buffer, or one with no accessible array, skips reuse and is copied below.
        val array = if (!buffer.isReadOnly()) {
            if (buffer.hasArray()) (s0.b_2(buffer.array(), buffer.arrayOffset(), buffer.limit())) else null
        } else {
            null
        }
        // Reuse the backing array only when it covers exactly the whole buffer
        val outputArray = if (array != null && array.a == 0 && array.b == (array.c as ByteArray).size) {
            buffer.array()
        } else {
            // Copies from position 0 up to limit, so a limit of 1024 gives a 1024-byte array
            // whatever the current position was.
            val buffer2 = (buffer.asReadOnlyBuffer() as Buffer).position(0) as ByteBuffer
            val bytes = ByteArray(buffer2.limit())
            buffer2.get(bytes)
            bytes
        }
        return s2.a0_2(outputArray)
    }

    final override fun j(options: j2.k_2): EncodeStrategy = EncodeStrategy.SOURCE

    final override fun k(handle: Any?) {
        (handle as InputStream).close()
    }

    final override fun l() {
    }

    /**
     * Double-checked lazy creation of the shared AuthManager.
     */
    fun getAuthManager(packageInfo: Context?): AuthManager {
        // The first read skips locking once the instance exists; the second read, inside the lock,
        // stops two racing threads from each building one. A null context throws only when an
        // instance still has to be created.
        var instance = AuthManager.instance
        if (instance == null) {
            synchronized(this) {
                instance = AuthManager.instance
                if (instance == null) {
                    instance = AuthManager(packageInfo!!.applicationContext)
                    AuthManager.instance = instance
                }
            }
        }
        return instance!!
    }

    /**
     * Only left and right move, each taken from f3.a_2.c given action and the matching edge of
     * both rectangles, while top and bottom keep their current values. A null view counts as an
     * empty rectangle with its edges at 0.
     */
    open fun setIndicatorBounds(
        layout: TabLayout,
        target: View?,
        defaultTab: View?,
        action: Float,
        pendingTarget: Drawable
    ) {
        val startBounds = computeIndicatorRect(layout, target)
        val endBounds = computeIndicatorRect(layout, defaultTab)
        pendingTarget.setBounds(
            f3.a_2.c(action, startBounds.left.toInt(), endBounds.left.toInt()),
            pendingTarget.bounds.top,
            f3.a_2.c(action, startBounds.right.toInt(), endBounds.right.toInt()),
            pendingTarget.bounds.bottom
        )
    }

    companion object {
        @JvmStatic
        fun computeIndicatorRect(layout: TabLayout, graphOffsetAnimationSpeed: View?): RectF {
            if (graphOffsetAnimationSpeed == null) return RectF()
            // A c4.h_2 view, when layout.L is false, gets a content-sized rectangle around its
            // centre; any other view gets its own bounds.
            if (!layout.L && graphOffsetAnimationSpeed is c4.h_2) {
                val contentWidth = graphOffsetAnimationSpeed.getContentWidth()
                val contentHeight = graphOffsetAnimationSpeed.getContentHeight()
                val widthSpec = androidx.lifecycle.o0_2.k(
                    graphOffsetAnimationSpeed.getContext(),
                    24
                ).toInt()
                // Content width is raised to widthSpec when it is smaller.
                val width = if (contentWidth < widthSpec) widthSpec else contentWidth
                // Integer division applies here: left 100 and right 301 give a centre of 200, and
                // a width of 63 then spans 169 to 231.
                val centerV = (graphOffsetAnimationSpeed.getLeft() + graphOffsetAnimationSpeed.getRight()) / 2
                val centerH = (graphOffsetAnimationSpeed.getTop() + graphOffsetAnimationSpeed.getBottom()) / 2
                return RectF(
                    (centerV - width / 2).toFloat(),
                    (centerH - contentHeight / 2).toFloat(),
                    (centerV + width / 2).toFloat(),
                    (centerH + centerV / 2).toFloat()
                )
            }
            return RectF(
                graphOffsetAnimationSpeed.getLeft().toFloat(),
                graphOffsetAnimationSpeed.getTop().toFloat(),
                graphOffsetAnimationSpeed.getRight().toFloat(),
                graphOffsetAnimationSpeed.getBottom().toFloat()
            )
        }

        /**
         * Under 60 the count gets the first suffix, and zero and negative counts take this branch
         * too. Otherwise 135 splits into 2 and 15 with both suffixes, while 120 leaves a remainder
         * of 0 and shows only the hours.
         */
        @JvmStatic
        fun formatDuration(minutes: Int): String = when {
            minutes < 60 -> AppUtils.concatIntString(
                minutes,
                "\u5206\u949f"
            )
            else -> {
                val h = minutes / 60
                val m = minutes % 60
                if (m > 0) h.toString() + "\u5c0f\u65f6" + m +
                    "\u5206\u949f"
                else AppUtils.concatIntString(h, "\u5c0f\u65f6")
            }
        }

        /**
         * The two-argument constructor keeps layout values in 22..29 and maps any other value,
         * such as 30, to MODE_FALLBACK.
         */
        private const val MODE_DEFAULT = 3
        private const val MODE_FALLBACK = 21
    }
}
