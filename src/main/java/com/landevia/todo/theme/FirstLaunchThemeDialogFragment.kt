/*
 * Shows a first-launch dialog that cannot be cancelled, where the user picks an accent from a
 * four-column grid and confirms it. onCreate loads the stored palette, and onCreateDialog builds
 * the views and the adapter around it. The confirm button saves the choice, marks the offer
 * completed in a separate preferences file and dismisses the dialog. It then either recreates
 * MainActivity if the accent changed or calls scheduleSplashHideAndPostConsentInit on it.
 */
package com.landevia.todo.theme

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.landevia.todo.MainActivity
import com.landevia.todo.R
import com.landevia.todo.data.ThemeSettings
import com.landevia.todo.databinding.DialogFirstLaunchThemeBinding
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Первый запуск приложения: выбор оттенка.
 */
class FirstLaunchThemeDialogFragment : DialogFragment() {

    /**
     * Set in onCreateDialog and cleared in onDestroyView.
     */
    private var binding: DialogFirstLaunchThemeBinding? = null
    private lateinit var adapter: AccentGridAdapter
    /**
     * Must be set in onCreate, which runs before onCreateDialog passes it to the adapter.
     */
    private lateinit var selectedPalette: ThemeAccentPalette
    /**
     * Blocks repeated confirm taps; it is reset only when the host is not MainActivity.
     */
    private val confirming = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        val ctx = requireContext()
        selectedPalette = ThemeAccentPalette.fromId(ThemeSettings.getAccentPaletteId(ctx))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        if (dialog?.window != null) {
            val w = dialog.window!!
            val dm = resources.displayMetrics
            // The width is 92% of the screen but at least 300dp. For example, on a 720px screen at
            // density 3, 662px is raised to 900px.
            val wFraction = (dm.widthPixels * 0.92f).toInt()
            val minDp = (300 * dm.density).toInt()
            w.setLayout(wFraction.coerceAtLeast(minDp), WindowManager.LayoutParams.WRAP_CONTENT)
            w.setGravity(Gravity.CENTER)
            // A transparent window background lets only the layout's own drawing show.
            w.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val inflater = LayoutInflater.from(ctx)
        val root = inflater.inflate(R.layout.dialog_first_launch_theme, null as ViewGroup?, false)
        val b = DialogFirstLaunchThemeBinding.bind(root as View)
        binding = b

        adapter = AccentGridAdapter(selectedPalette) { picked ->
            selectedPalette = picked
        }
        b.secondView.layoutManager = GridLayoutManager(ctx, 4)
        b.secondView.adapter = adapter

        b.firstView.setOnClickListener { v: View? -> confirmAndProceed() }

        val dialog = Dialog(requireContext(), R.style.Theme_LandeViaToDo_FirstLaunchThemeDialog)
        dialog.setContentView(b.root)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Consumes the back key's release; every other event, including the back key's press, is
        // passed on unhandled.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_UP) {
                return@setOnKeyListener false
            }
            keyCode == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }

    private fun confirmAndProceed() {
        if (!confirming.compareAndSet(false, true)) return
        val host = activity as? MainActivity ?: run {
            confirming.set(false)
            return
        }
        val appCtx = host.getApplicationContext()
        lifecycleScope.launch {
            // Read before saving, so the comparison below sees the old accent.
            val previous = ThemeSettings.getAccentPaletteId(appCtx)
            ThemeSettings.setAccentPaletteId(appCtx, selectedPalette.id)
            appCtx.getSharedPreferences("landevia_initial_theme_offer", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("completed", true)
                .apply()
            dismissAllowingStateLoss()
            // If the accent is unchanged, the host is not recreated and continues through
            // scheduleSplashHideAndPostConsentInit instead.
            val changedAccent = (previous != selectedPalette.id)
            if (changedAccent) {
                Toast.makeText(host, R.string.theme_accent_applied_restart, Toast.LENGTH_SHORT).show()
                host.recreate()
            } else {
                host.scheduleSplashHideAndPostConsentInit()
            }
        }
    }
}
