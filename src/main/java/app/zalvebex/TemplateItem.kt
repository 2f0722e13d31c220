/*
 * Pairs a preset habit with the category string it is listed under.
 */
package app.zalvebex

import app.settings.PresetHabit

data class TemplateItem(
    val category: String,
    val habit: PresetHabit
)
