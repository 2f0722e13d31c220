/*
 * Builds the reverse lookup from drawable resource to icon id; with duplicate resources, the last
 * pair wins.
 */
package com.landevia.todo.utils

internal object IconParkIconsResIdToId : Function0<Map<Int, String>> {
    override fun invoke(): Map<Int, String> = IconParkIcons.iconList.associate { it.second to it.first }
}
