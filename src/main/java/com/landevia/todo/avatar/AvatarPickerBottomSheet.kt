/*
 * Bottom sheet that lets the user pick a portrait (1–25) and a background (0–7), preview the pair,
 * and save it. The two RecyclerView adapters send taps back into the fragment's index fields. Each
 * tap refreshes the affected adapters and redraws the preview through AvatarBinder. In onboarding
 * mode the sheet cannot be cancelled and starts from a random pair; otherwise it starts from the
 * "preset" and "bg" arguments. Saving stores the pair through AvatarConfig, fires its change
 * callback and closes the sheet.
 */
package com.landevia.todo.avatar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import avatars.AvatarBinder
import avatars.BackgroundAdapter
import avatars.PortraitAdapter
import app.base.BaseBottomSheetFragment
import com.landevia.todo.R
import com.landevia.todo.databinding.BottomSheetAvatarPickerBinding
import kotlin.random.Random

class AvatarPickerBottomSheet : BaseBottomSheetFragment() {

    private var _binding: BottomSheetAvatarPickerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private var portraitIndex: Int = 1
    private var bgIndex: Int = DEFAULT_INDEX

    companion object {
        private const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments?.getBoolean("onboarding", false) == true) {
            // Back press and outside taps cannot close the sheet, so onboarding ends only through
            // the save button.
            isCancelable = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BottomSheetAvatarPickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val isOnboarding = arguments?.getBoolean("onboarding", false) == true
        if (isOnboarding) {
            // The upper bounds are exclusive, so the results stay within the same 1..25 and 0..7
            // ranges that the clamping below enforces.
            portraitIndex = Random.nextInt(1, 26)
            bgIndex = Random.nextInt(0, 8)
            binding.tvTitle.setText(R.string.avatar_onboarding_title)
            binding.tvSubtitle.visibility = View.VISIBLE
            binding.btnSave.setText(R.string.avatar_onboarding_confirm)
        } else {
            // Out-of-range arguments are clamped; for example, preset 30 becomes 25 and bg -1
            // becomes 0.
            portraitIndex = arguments?.getInt("preset", 1)?.coerceIn(1, 25) ?: 1
            bgIndex = arguments?.getInt("bg", 0)?.coerceIn(0, 7) ?: DEFAULT_INDEX
        }

        binding.rvPortraits.layoutManager = GridLayoutManager(requireContext(), 5)
        binding.rvPortraits.isNestedScrollingEnabled = false
        binding.rvBgColors.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvBgColors.isNestedScrollingEnabled = false

        // Declared first so each selection callback can refer to the adapters.
        lateinit var portraitAdapter: PortraitAdapter
        lateinit var bgAdapter: BackgroundAdapter

        portraitAdapter = PortraitAdapter(
            getBgIndex = { bgIndex },
            onSelect = { i ->
                portraitIndex = i
                portraitAdapter.selectedIndex = i
                portraitAdapter.notifyDataSetChanged()
                updatePreview()
            },
        )
        bgAdapter = BackgroundAdapter { i ->
            bgIndex = i
            bgAdapter.selectedIndex = i
            bgAdapter.notifyDataSetChanged()
            // Portrait cells read the current background through getBgIndex, so they must redraw
            // when it changes.
            portraitAdapter.notifyDataSetChanged()
            updatePreview()
        }

        binding.rvPortraits.adapter = portraitAdapter
        binding.rvBgColors.adapter = bgAdapter

        // The starting selection is pushed after both adapters are attached, so the highlighted
        // cells match the restored or random indices.
        portraitAdapter.selectedIndex = portraitIndex
        portraitAdapter.notifyDataSetChanged()
        bgAdapter.selectedIndex = bgIndex
        bgAdapter.notifyDataSetChanged()

        updatePreview()

        binding.btnSave.setOnClickListener {
            AvatarConfig.savePreset(requireContext(), portraitIndex, bgIndex)
            AvatarConfig.onPresetChanged?.invoke()
            dismiss()
        }
    }

    private fun updatePreview() {
        AvatarBinder.bind(binding.ivPreview, portraitIndex, bgIndex, null)
    }
}
