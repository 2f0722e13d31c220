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
import com.bumptech.glide.c_2
import com.landevia.todo.data.ThemeSettings
import com.landevia.todo.theme.ThemeAccentPalette
import app.todo.dao.CoroutineBuilders
import app.todo.dao.StyledAttributes
import app.settings.FlowMapper
import app.settings.PreferencesStore
import app.ui.MixedItemAdapter
import app.ui.ViewClickHandler

class ThemeAccentPickFragment : Fragment() {
    companion object { const val FLAG_NONE = 0 }

    private var binding: StyledAttributes? = null

    /**
     * Runs on the fragment's own lifecycleScope, not the view's, so the save may finish after the
     * view is gone.
     */
    private val presenter = MixedItemAdapter { palette: ThemeAccentPalette ->
        CoroutineBuilders.launch(lifecycleScope) {
            val ctx = requireContext()
            val sk = ThemeSettings.getAccent(ctx)
            // 이미 선택된 색이면 저장 없이 뒤로
            if (palette.id == sk) {
                c_2.u(this@ThemeAccentPickFragment).m()
                return@launch
            }
            // The new accent id is saved before recreate so the rebuilt activity reads the new
            // value.
            ThemeSettings.setAccent(ctx, palette.id)
            Toast.makeText(ctx, R.string.theme_accent_applied_restart, Toast.LENGTH_SHORT).show()
            // Recreating the activity applies the new accent to every screen it hosts.
            requireActivity().recreate()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_theme_accent_pick, container, false)
        var id = R.id.recycler_accents
        val recycler = c_2.t(view, R.id.recycler_accents) as RecyclerView?
        if (recycler != null) {
            id = R.id.toolbar
            val toolbar = c_2.t(view, R.id.toolbar) as Toolbar?
            if (toolbar != null) {
                // The layout root must be a CoordinatorLayout or this cast fails.
                val root = view as CoordinatorLayout
                binding = StyledAttributes(root, recycler, toolbar)
                return root
            }
        }
        // Reached only when the recycler or toolbar is missing; id names the first missing view.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clear the reference so the destroyed view hierarchy is not retained.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (binding!!.aux as Toolbar).setNavigationOnClickListener(ViewClickHandler(this, 13))
        (binding!!.data as RecyclerView).layoutManager = GridLayoutManager(requireContext(), 4)
        (binding!!.data as RecyclerView).adapter = presenter

        // 저장된 강조색이 바뀔 때마다 선택 표시 갱신
        CoroutineBuilders.launch(viewLifecycleOwner.lifecycleScope) {
            // Collected on the view lifecycle scope, so collection stops when the view is
            // destroyed.
            val data = PreferencesStore.get(requireContext()).data
            CoroutineBuilders.collect(FlowMapper(data, 7)) { sk: String ->
                presenter.data = sk
                // The whole grid is redrawn because the previous and new selected cells both
                // change.
                presenter.notifyDataSetChanged()
            }
        }
    }
}
