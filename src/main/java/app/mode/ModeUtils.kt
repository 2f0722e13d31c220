/*
 * Abstract base whose subclasses supply error reporting, merge checks on document ranges,
 * selections and values, reflective instantiation, event dispatch and activity-result hooks. Its
 * companion holds static helpers shared across instances. These build comma-separated placeholder
 * lists, reject non-instantiable classes, hand pooling-container listeners in a view tree to
 * h_2.B, list the mode names enabled in preferences, and load drawables with fallbacks.
 * loadDrawable and loadThemedDrawable share the volatile useNativeDrawables flag, which switches
 * off for the rest of the process once a NoClassDefFoundError occurs.
 */
package app.mode

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import androidx.activity.h_2
import androidx.activity.n_2
import androidx.core.view.a_2
import androidx.fragment.app.t_2
import app.todo.dao.DatabaseHolder
import app.todo.dao.PermissionUtils
import callbacks.PoolingCallback
import com.landevia.todo.R
import compat.ResourceCompat
import document.Document
import document.Range
import document.Selection
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import pooling.ContainerListenerHolder
import resources.ThemeResources
import themes.ThemedContext

abstract class ModeUtils {

    companion object {
        @Volatile
        var pendingCount: Int = 0

        @Volatile
        var lastTimestamp: Long? = null

        /**
         * For example, number 3 appends "?,?,?"; 0 or a negative number appends nothing.
         */
        fun appendPlaceholders(stringBuilder: StringBuilder, number: Int) {
            for (i in 0 until number) {
                stringBuilder.append("?")
                if (i < number - 1) {
                    stringBuilder.append(",")
                }
            }
        }

        /**
         * Verifies that `clazz` is instantiable.
         */
        fun checkInstantiable(clazz: Class<*>?) {
            // A null clazz throws NullPointerException through the !! operator.
            val modifiers = clazz!!.modifiers
            if (Modifier.isInterface(modifiers)) {
                throw UnsupportedOperationException("Interface can't be instantiated! Interface name: ${clazz.name}")
            }
            // Interfaces also carry the abstract modifier, so the interface check must come first
            // to produce its own message.
            if (Modifier.isAbstract(modifiers)) {
                throw UnsupportedOperationException("Abstract class can't be instantiated! Class name: ${clazz.name}")
            }
        }

        /**
         * Visits this view and its descendants, giving each one a [ContainerListenerHolder] if it has none;
         * every registered listener is handed to [h_2.B], last registered first.
         */
        fun View.clearPoolingListeners() {

            for (descendant in a_2.a(this)) {
                val holder =
                    descendant.getTag(R.id.pooling_container_listener_holder_tag) as ContainerListenerHolder? ?: ContainerListenerHolder().apply {
                        descendant.setTag(R.id.pooling_container_listener_holder_tag, this)
                    }
                val listeners = holder.listeners
                val lastIndex = listeners.lastIndex
                // Listeners are handed over from the last registered to the first.
                for (i in lastIndex downTo 0) {
                    h_2.B(listeners[i])
                }
            }
        }

        /**
         * Each mode preference defaults to true when absent. A schedule variant is added only when
         * its mode is enabled and the fixed schedule is included, and "schedule" is added whenever
         * the schedule is included. With everything on, the result is open, immersive,
         * schedule_immersive, self_control, schedule_self_control, schedule. An empty result
         * becomes null.
         */
        fun buildModeList(context: Context): ArrayList<String>? {
            val list: MutableList<String> = ArrayList()
            val scheduleGranted = PermissionUtils.isFixedScheduleIncluded(context)
            if (PermissionUtils.getStatisticsPreferences(context).getBoolean("mode_open", true)) list.add("open")
            if (PermissionUtils.getStatisticsPreferences(context).getBoolean("mode_immersive", true)) {
                list.add("immersive")
                if (scheduleGranted) list.add("schedule_immersive")
            }
            if (PermissionUtils.getStatisticsPreferences(context).getBoolean("mode_self_control", true)) {
                list.add("self_control")
                if (scheduleGranted) list.add("schedule_self_control")
            }
            if (scheduleGranted) list.add("schedule")
            // The cast holds because the list was created as an ArrayList.
            return if (list.isEmpty()) null else list as ArrayList<String>
        }

        @Volatile
        var useNativeDrawables = true

        /**
         * The themed path is tried while useNativeDrawables is set. A NoClassDefFoundError
         * disables that path for good and falls through. An IllegalStateException is rethrown when
         * both contexts share a package; otherwise ResourceCompat loads the drawable without a
         * theme. A NotFoundException falls through to the ThemeResources lookup, which uses the
         * resource context's own theme when none is given.
         */
        fun loadDrawable(context: Context, resourceContext: Context, resId: Int, theme: Resources.Theme?): Drawable? {
            try {
                if (useNativeDrawables) {
                    return loadThemedDrawable(resourceContext, resId, theme)
                }
            } catch (e: NoClassDefFoundError) {
                useNativeDrawables = false
            } catch (e: IllegalStateException) {
                if (context.packageName == resourceContext.packageName) {
                    throw e
                }
                return ResourceCompat.getDrawable(resourceContext, resId)
            } catch (e: Resources.NotFoundException) {
                // Falls back to the resources lookup below
            }
            val t: Resources.Theme = theme ?: resourceContext.theme
            return ThemeResources.getDrawable(resourceContext.resources, resId, t)
        }

        fun loadThemedDrawable(context: Context, resId: Int, theme: Resources.Theme?): Drawable? {
            var context = context
            // With a theme, the context is wrapped in a ThemedContext that uses that theme and its
            // resources' configuration; without one, the context is passed on unchanged.
            if (theme != null) {
                context = ThemedContext(context, theme)
                context.applyConfiguration(theme.resources.configuration)
            }
            return com.bumptech.glide.d_2.x(context, resId)
        }
    }


    abstract fun onThreadBlocked(selection: Selection?, blockedThread: Thread?)
    abstract fun reportError(throwable: Throwable?)
    abstract fun canMergeRanges(destination: Document?, first: Range?, last: Range?): Boolean
    abstract fun canMergeSelections(destination: Document?, first: Selection?, last: Selection?): Boolean
    abstract fun canMergeValues(destination: Document?, first: Any?, last: Any?): Boolean
    abstract fun replaceItem(oldValue: Selection?, newValue: Selection?)

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    abstract fun newInstance(clazz: Class<*>?): Any?

    abstract fun isAvailable(): Boolean

    abstract fun dispatchEvent(holder: DatabaseHolder?)

    abstract fun registerCallback(callback: PoolingCallback?)
    abstract fun startForResult(intent: Intent?, requestCode: Int): Any?
    abstract fun findViewById(id: Int): View?
    abstract fun createIntent(context: n_2, input: Any?): Intent

    /**
     * Returns null unless a subclass overrides it.
     */
    open fun createTransaction(context: n_2, input: Any?): t_2? {
        return null
    }

}
