/*
 * Shows habit presets grouped by category and returns the chosen one to the calling screen as an
 * activity result. The theme is applied, the layout inflated, and the list filled with every
 * category's habits as one flat list of rows. Tapping a row packs that preset's fields into Intent
 * extras and finishes with RESULT_OK. The custom button finishes with RESULT_OK and no data, and
 * back finishes without setting a result.
 */
package com.landevia.todo

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.zalvebex.TemplateAdapter
import app.zalvebex.TemplateItem
import app.settings.ColorPalette
import com.landevia.todo.databinding.ActivityHabitTemplateBinding
import com.landevia.todo.theme.ThemeAccentPalette

class HabitTemplateActivity : AppCompatActivity() {

    private lateinit var binding: ActivityHabitTemplateBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and inflation so that the window and the inflated
        // views use it.
        ThemeAccentPalette.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = ActivityHabitTemplateBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvTitle.text = "选择习惯模板"
        // No result is set here, so the caller gets RESULT_CANCELED, the default, and can tell
        // this apart from both OK paths.
        binding.btnBack.setOnClickListener { finish() }
        // Custom returns an OK result without preset data, so the caller opens an empty editor.
        binding.btnCustom.setOnClickListener { setResult(RESULT_OK); finish() }

        val adapter = TemplateAdapter { preset ->
            // Return the selected preset data to the caller
            val result = Intent().apply {
                // These key strings must match the keys the caller reads when it builds the new
                // habit, so renaming one here breaks that hand-off.
                putExtra("name", preset.name)
                putExtra("iconId", preset.iconId)
                putExtra("colorHex", preset.colorHex)
                putExtra("habitType", preset.habitType)
                putExtra("targetValue", preset.targetValue)
                putExtra("unit", preset.unit)
                putExtra("increment", preset.increment)
                putExtra("timeWindowStart", preset.timeWindowStart)
                putExtra("timeWindowEnd", preset.timeWindowEnd)
                putExtra("frequency", preset.frequency)
                putExtra("weeklyTarget", preset.weeklyTarget)
            }
            setResult(RESULT_OK, result)
            finish()
        }
        binding.rvTemplates.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        binding.rvTemplates.adapter = adapter

        // Flatten all categories into a single list for display
        val items = ColorPalette.habitsByCategory.flatMap { (category, habits) ->
            habits.map { habit -> TemplateItem(category, habit) }
        }
        // Each row keeps its category, so a category with three habits gives three rows that all
        // carry that category.
        adapter.submitList(items)
    }
}
