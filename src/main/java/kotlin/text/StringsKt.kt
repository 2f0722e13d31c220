package kotlin.text

public fun String.A(delimiter: String): String = substringAfter(delimiter)
/**
 * Returns an empty string when there is no dot, unlike C.
 */
public fun String.B(): String = substringAfterLast('.', "")
/**
 * Returns the whole string when there is no dot.
 */
public fun String.C(): String = substringAfterLast('.')
/**
 * Returns the whole string when there is no dot.
 */
public fun String.D(): String = substringBeforeLast(".")
/**
 * Strings shorter than 4 characters are returned whole.
 */
public fun String.E(): String = takeLast(4)
public fun String.F(): String = trimMargin()

/**
 * Creates a new string from the characters from [from] up to index 8 (exclusive).
 */
public fun CharArray.a(from: Int): String = concatToString(from, 8)

public fun CharSequence.b(other: String): Boolean = contains(other, ignoreCase = true)
public fun CharSequence.c(char: Char): Boolean = contains(char)
public fun CharSequence.d(other: String): Boolean = contains(other)
public fun String.e(): String = drop(1)
public fun CharSequence.f(suffix: Char): Boolean = endsWith(suffix)
public fun String.g(suffix: String): Boolean = endsWith(suffix)
public fun String.h(other: String): Boolean = equals(other, ignoreCase = true)

// ── indexOf variants ──────────────────────────────────────────────────────
public fun CharSequence.i(char: Char, startIndex: Int = 0): Int = indexOf(char, startIndex)
public fun String.j(other: String): Int = indexOf(other)
/**
 * Searches backwards from startIndex, so matches after it are not found.
 */
public fun String.k(char: Char, startIndex: Int = lastIndex): Int = lastIndexOf(char, startIndex)

/**
 * Strings already at least length long are returned unchanged; "7".l(3) gives "007".
 */
public fun String.l(length: Int): String = padStart(length, '0')

/**
 * Checks whether [length] characters of this string starting at [localStart]
 * match the beginning of "Infinity", ignoring case.
 */
public fun String.m(localStart: Int, length: Int): Boolean =
    regionMatches(localStart, "Infinity", 0, length, ignoreCase = true)

public fun String.n(prefix: String): String = removePrefix(prefix)
public fun String.o(suffix: String): String = removeSuffix(suffix)

/**
 * Throws IllegalArgumentException for a negative n; zero gives an empty string.
 */
public fun String.p(n: Int): String = repeat(n)
public fun String.q(oldChar: Char, newChar: Char): String = replace(oldChar, newChar)
public fun String.r(oldValue: String, newValue: String): String = replace(oldValue, newValue)

/**
 * Splits this char sequence to a List of Strings around occurrences of the specified [delimiters].
 */
public fun CharSequence.s(vararg delimiters: Char): List<String> = split(*delimiters)

/**
 * Splits this char sequence to a List of Strings around occurrences of the specified [delimiters].
 */
public fun CharSequence.t(vararg delimiters: String): List<String> = split(*delimiters)

public fun String.u(prefix: String): Boolean = startsWith(prefix, ignoreCase = true)
public fun String.v(prefix: String, startIndex: Int): Boolean = startsWith(prefix, startIndex, ignoreCase = true)

/**
 * Returns `true` if this char sequence starts with a minus sign.
 */
public fun CharSequence.w(): Boolean = startsWith('-')
public fun String.x(prefix: String): Boolean = startsWith(prefix)
public fun String.y(prefix: String, startIndex: Int): Boolean = startsWith(prefix, startIndex)

/**
 * Returns the whole string when it has no '$'.
 */
public fun String.z(): String = substringAfter('$')
