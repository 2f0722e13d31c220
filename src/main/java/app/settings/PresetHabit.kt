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
) {
    /** For Java callers: [mask] bit i set means parameter i takes its default (as Kotlin's default-argument mask). */
    constructor(name: String, iconId: String, colorHex: String, habitType: String?, targetValue: Int, unit: String?, frequency: String?,
                weeklyTarget: Int, timeWindowStart: String?, timeWindowEnd: String?, increment: Int, mask: Int) : this(
        name, iconId, colorHex, if (mask and 8 != 0) "simple" else habitType!!, if (mask and 16 != 0) 1 else targetValue, unit,
        if (mask and 64 != 0) "daily" else frequency!!, if (mask and 128 != 0) 7 else weeklyTarget, timeWindowStart, timeWindowEnd,
        if (mask and 1024 != 0) 1 else increment)
}
