package kotlin.ranges

/**
 * Clamps negative values to 0.0f; values already at or above zero pass through unchanged.
 */
public inline fun Float.a(): Float = coerceAtLeast(0.0f)

/**
 * Coerces a [Long] value in the specified [range].
 */
public inline fun Long.b(range: LongRange): Long = coerceIn(range)

public inline fun IntRange.c(other: Long): Boolean = contains(other)

/**
 * Throws IllegalArgumentException if step is not positive.
 */
public infix fun IntRange.d(step: Int): IntProgression = this.step(step)
