/*
 * Builds a lookup from icon id to drawable resource; with duplicate ids, the last pair wins.
 */
package com.landevia.todo.utils

internal object IconParkIconsIdToResId : Function0<Map<String, Int>> {
    override fun invoke(): Map<String, Int> = IconParkIcons.iconList.toMap()
}
