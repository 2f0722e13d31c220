/*
 * Shows accent palettes in a four-column grid and saves the one the user picks. The grid adapter
 * starts from the current palette, and its callback compares the pick with the stored id. Picking
 * the stored palette just navigates up. Any other pick stores the new id, shows a toast and
 * recreates the activity. The binding is set in onCreateView and cleared in onDestroyView.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.fragment.findNavController
import com.landevia.todo.data.ThemeSettings
import com.landevia.todo.databinding.FragmentThemeAccentPickBinding
import com.landevia.todo.theme.AccentGridAdapter
import com.landevia.todo.theme.ThemeAccentPalette
import kotlinx.coroutines.launch

class ThemeAccentPickFragment : Fragment() {
    companion object { const val FLAG_NONE = 0 }

    private var binding: FragmentThemeAccentPickBinding? = null

    /**
     * Lazy, so requireContext() runs on first use in onViewCreated. The adapter then stays with
     * the fragment instance and is reused if the view is created again.
     */
    private val presenter by lazy { AccentGridAdapter(ThemeAccentPalette.current(requireContext())) { palette: ThemeAccentPalette ->
        lifecycleScope.launch {
            val ctx = requireContext()
            // The stored id is read on each pick, not cached, so the comparison uses the latest
            // saved value.
            val sk = ThemeSettings.getAccentPaletteId(ctx)
            // 이미 선택된 색이면 저장 없이 뒤로
            if (palette.id == sk) {
                findNavController().navigateUp()
                return@launch
            }
            // The write comes before recreate() so the new id is already stored when the activity
            // is rebuilt.
            ThemeSettings.setAccentPaletteId(ctx, palette.id)
            Toast.makeText(ctx, R.string.theme_accent_applied_restart, Toast.LENGTH_SHORT).show()
            requireActivity().recreate()
        }
    } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_theme_accent_pick, container, false)
        // id follows the view being checked, so the exception names whichever view is missing.
        var id = R.id.recycler_accents
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_accents)
        if (recycler != null) {
            id = R.id.toolbar
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            if (toolbar != null) {
                // The cast assumes the layout root is a CoordinatorLayout; any other root type
                // throws ClassCastException.
                val root = view as CoordinatorLayout
                binding = FragmentThemeAccentPickBinding.bind(root)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Navigating up here leaves the stored palette unchanged.
        binding!!.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        // With four columns, ten palettes would fill three rows holding 4, 4 and 2 items.
        binding!!.recyclerAccents.layoutManager = GridLayoutManager(requireContext(), 4)
        binding!!.recyclerAccents.adapter = presenter

        // The grid marks the adapter's own selection, which it moves on each pick.
    }
}
