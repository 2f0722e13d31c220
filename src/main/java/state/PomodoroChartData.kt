/*
 * Pomodoro stats, labelled count points and heatmap data; toString names it PomodoroDetail.
 */
package state

// --- 数据模型 ---
data class PomodoroChartData(
    val stats: PomodoroChartStats,
    val points: List<Pair<String, Int>>,
    val heatmapData: Map<*, *>
) {
    override fun toString(): String =
        "PomodoroDetail(summary=$stats, lineData=$points, heatmapData=$heatmapData)"
}
