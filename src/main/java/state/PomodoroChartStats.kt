package state

/** Focus totals of a chart period: sessions, those ended without unlock, minutes. */
data class PomodoroChartStats(
    val avgMinutes: Double,
    val totalPomodoros: Int,
    val pomodoroUnlockCount: Int,
    val totalFocusMinutes: Int
)
