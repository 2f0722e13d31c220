/*
 * Holds one benefit row's free and member status text with matching color values.
 */
package app.ui

data class BenefitCompareItem(
    val name: String,
    val freeStatus: String,
    val memberStatus: String,
    val freeColor: Int,
    val memberColor: Int,
)
