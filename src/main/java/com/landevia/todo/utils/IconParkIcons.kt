/*
 * Holds the icon list and both lookup maps, each built on first read by its lazy initializer;
 * getIconResId reads idToResId.
 */
package com.landevia.todo.utils

/** The habit icons: stored id to drawable and back. */
object IconParkIcons {
    val iconList: List<Pair<String, Int>> by lazy(IconParkIconsIconList)
    val idToResId: Map<String, Int> by lazy(IconParkIconsIdToResId)
    val resIdToId: Map<Int, String> by lazy(IconParkIconsResIdToId)

    /** Throws for an unknown id; callers fall back to the check icon. */
    fun getIconResId(iconId: String): Int = idToResId[iconId] ?: throw IllegalArgumentException("Unknown icon: $iconId")
}
