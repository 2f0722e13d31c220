package state

import java.util.ArrayList

// --- 数据模型 ---
data class PomodoroChartData(
    val summary: PomodoroChartStats,
    val lineData: ArrayList<*>,
    val heatmapData: Map<*, *>
) {
    /**
     * toString labels the value "PomodoroDetail" rather than the class name.
     */
    override fun toString(): String =
        "PomodoroDetail(summary=$summary, lineData=$lineData, heatmapData=$heatmapData)"
}
