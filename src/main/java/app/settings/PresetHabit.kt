package app.settings

/**
 * A preset habit template.
 */
data class PresetHabit(
    val name: String,
    val iconId: String,
    val colorHex: String,
    val habitType: String = "simple",
    val targetValue: Int = 1,
    val unit: String? = null,
    val frequency: String = "daily",
    val weeklyTarget: Int = 7,
    val timeWindowStart: String? = null,
    val timeWindowEnd: String? = null,
    val increment: Int = 1,
    val motivation: String = "坚持就是胜利！",
)
