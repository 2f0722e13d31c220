/*
 * Builds the list of sources from flags in statistics_settings, each defaulting to true.
 */
package mode

import android.content.Context

/** Focus sources counted by the statistics, as chosen in its settings (ModeUtils.buildModeList's rule). */
object FragmentModeAppResolver {
    fun buildModeList(context: Context): ArrayList<String>? {
        val prefs = context.getSharedPreferences("statistics_settings", 0)
        // include_fixed_schedule takes priority; source_fixed is read only when it is absent.
        val fixed = prefs.getBoolean("include_fixed_schedule", prefs.getBoolean("source_fixed", true))
        val list = ArrayList<String>()
        if (prefs.getBoolean("mode_open", true)) list.add("open")
        if (prefs.getBoolean("mode_immersive", true)) {
            list.add("immersive")
            if (fixed) list.add("schedule_immersive")
        }
        if (prefs.getBoolean("mode_self_control", true)) {
            list.add("self_control")
            if (fixed) list.add("schedule_self_control")
        }
        if (fixed) list.add("schedule")
        // With the defaults this gives open, immersive, schedule_immersive, self_control,
        // schedule_self_control, schedule. It is null only when all three modes and the fixed flag
        // are off.
        return if (list.isEmpty()) null else list
    }
}
