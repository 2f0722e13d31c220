/*
 * Shows a bottom sheet for creating a focus preset or editing an existing one. `onCreate` reads
 * the arguments that `newInstance` stores. `onViewCreated` hides the optional sections, wires the
 * listeners and, in edit mode, fills the fields from the preset. `save` reads the controls back,
 * checks the ranges, builds an entity, passes it to the callback and closes the sheet. `binding`
 * exists only between `onCreateView` and `onDestroyView`, so the listeners read it with `?.`.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.landevia.todo.databinding.DialogFocusPresetEditBinding
import app.base.BaseBottomSheetFragment
import com.landevia.todo.R
import com.landevia.todo.model.FocusPresetEntity

class FocusPresetEditFragment : BaseBottomSheetFragment() {

    var binding: DialogFocusPresetEditBinding? = null
    var preset: FocusPresetEntity? = null
    var onSaveCallback: ((FocusPresetEntity) -> Unit)? = null
    /**
     * Whether a preset was passed in; true means the fields are filled from it and `save` copies
     * it.
     */
    var editMode = false
    /**
     * Mirrors `pinToHomeButton`; `save` reads the button, not this field.
     */
    var pinToHome = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preset = arguments?.getParcelable("arg_preset")
        editMode = preset != null
        if (!editMode) {
            // In edit mode the pin state comes from the preset in `onViewCreated` instead.
            pinToHome = arguments?.getBoolean("arg_default_pin_to_home", false) ?: false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogFocusPresetEditBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.tvTitle.text = if (editMode) "编辑专注预设" else "添加专注预设"
        // All three sections start hidden and appear only through the listeners below or when an
        // edit preset is loaded.
        binding!!.layoutRestSettings.visibility = View.GONE
        binding!!.customDurationLayout.visibility = View.GONE
        binding!!.customRestLayout.visibility = View.GONE

        binding!!.btnSave.setOnClickListener { save() }
        binding!!.btnCancel.setOnClickListener { dismiss() }

        // Custom duration toggle
        binding!!.rgDuration.setOnCheckedChangeListener { _, checkedId ->
            binding?.customDurationLayout?.visibility = if (checkedId == R.id.rb_custom_duration) View.VISIBLE else View.GONE
        }

        // Custom rest toggle
        binding!!.rgRest.setOnCheckedChangeListener { _, checkedId ->
            binding?.customRestLayout?.visibility = if (checkedId == R.id.rb_custom_rest) View.VISIBLE else View.GONE
        }

        // Loop count change -> show/hide rest settings
        binding!!.loopCountInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // Empty or non-numeric text counts as 1, so the rest section stays hidden; for
                // example, "3" shows it and "" hides it.
                val count = s?.toString()?.toIntOrNull() ?: 1
                binding?.layoutRestSettings?.visibility = if (count > 1) View.VISIBLE else View.GONE
            }
        })

        // Input limits
        binding!!.loopCountInput.filters = arrayOf(MaxLengthFilter(50))
        binding!!.durationInput.filters = arrayOf(MaxLengthFilter(120))
        binding!!.restIntervalInput.filters = arrayOf(MaxLengthFilter(120))

        // Pin to home
        binding!!.pinToHomeButton.isChecked = pinToHome
        // The whole row switches the pin state, and the field and button are kept equal.
        binding!!.layoutPinToHome.setOnClickListener {
            pinToHome = !pinToHome
            binding?.pinToHomeButton?.isChecked = pinToHome
        }

        // Populate if editing
        if (editMode) {
            preset?.let { p ->
                binding!!.nameInput.setText(p.name)

                // 25 and 45 select their fixed radio buttons; any other value, such as 30, selects
                // custom, puts "30" in the input and shows it.
                when (p.focusDuration) {
                    25 -> binding!!.defaultDurationCheck.isChecked = true
                    45 -> binding!!.longDurationCheck.isChecked = true
                    else -> {
                        binding!!.rbCustomDuration.isChecked = true
                        binding!!.durationInput.setText(p.focusDuration.toString())
                        binding!!.customDurationLayout.visibility = View.VISIBLE
                    }
                }

                // A stored 0 is shown as 1, which keeps the rest section hidden.
                val loopCount = if (p.loopCount == 0) 1 else p.loopCount
                binding!!.loopCountInput.setText(loopCount.toString())

                if (loopCount > 1) {
                    binding!!.layoutRestSettings.visibility = View.VISIBLE
                    // 5 and 15 map to fixed choices and anything else goes to the custom input;
                    // when `loopCount` is 1 the rest controls are left untouched.
                    when (p.restInterval) {
                        5 -> binding!!.defaultRestCheck.isChecked = true
                        15 -> binding!!.longRestCheck.isChecked = true
                        else -> {
                            binding!!.rbCustomRest.isChecked = true
                            binding!!.restIntervalInput.setText(p.restInterval.toString())
                            binding!!.customRestLayout.visibility = View.VISIBLE
                        }
                    }
                }

                if (p.restPermissionWhitelist) binding!!.rbRestWhitelist.isChecked = true
                else binding!!.rbRestNoWhitelist.isChecked = true

                // The preset's own flag overrides the default pin passed in the arguments.
                pinToHome = p.showOnHome
                binding!!.pinToHomeButton.isChecked = pinToHome
            }
        }

    }

    private fun save() {
        // Surrounding spaces are dropped, so a name of only spaces is rejected.
        val name = binding?.nameInput?.text?.toString()?.trim() ?: ""
        if (name.isEmpty()) {
            Toast.makeText(requireContext(), "请输入预设名称", Toast.LENGTH_SHORT).show()
            return
        }

        // When neither fixed duration is checked, the custom input is used, and empty or
        // non-numeric text falls back to 25.
        val focusDuration = when {
            binding?.defaultDurationCheck?.isChecked == true -> 25
            binding?.longDurationCheck?.isChecked == true -> 45
            else -> binding?.durationInput?.text?.toString()?.toIntOrNull() ?: 25
        }

        val loopCount = binding?.loopCountInput?.text?.toString()?.toIntOrNull() ?: 1
        // Rest applies only between loops, so a single loop stores 0; custom rest falls back to 10
        // when its input cannot be read.
        val restInterval = if (loopCount > 1) {
            when {
                binding?.defaultRestCheck?.isChecked == true -> 5
                binding?.longRestCheck?.isChecked == true -> 15
                else -> binding?.restIntervalInput?.text?.toString()?.toIntOrNull() ?: 10
            }
        } else 0
        // Deleting a digit can leave a 0 that the input filters let through; the ranges are those of
        // FocusPresetClickListener.
        val rangeError = when {
            // The loop check comes first, so loop 0 with duration 130 shows only the loop message.
            loopCount !in 1..50 -> "请输入1-50的整数"
            focusDuration !in 1..120 || (loopCount > 1 && restInterval !in 1..120) -> "请输入1-120的整数"
            else -> null
        }
        if (rangeError != null) {
            Toast.makeText(requireContext(), rangeError, Toast.LENGTH_SHORT).show()
            return
        }

        // False unless the whitelist radio is checked, including when neither radio is checked.
        val restWhitelist = binding?.rbRestWhitelist?.isChecked == true

        // When editing, `copy` keeps any fields not listed here from the original preset; a new
        // preset gets the constructor's values for them.
        val entity = preset?.copy(
            name = name,
            focusDuration = focusDuration,
            loopCount = loopCount,
            restInterval = restInterval,
            restPermissionWhitelist = restWhitelist,
            showOnHome = binding?.pinToHomeButton?.isChecked ?: false
        ) ?: FocusPresetEntity(
            name = name,
            focusDuration = focusDuration,
            loopCount = loopCount,
            restInterval = restInterval,
            restPermissionWhitelist = restWhitelist,
            showOnHome = binding?.pinToHomeButton?.isChecked ?: false
        )

        // The callback is optional; with none set, the sheet still closes and the entity is
        // dropped.
        onSaveCallback?.invoke(entity)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that the view hierarchy is not held after it is destroyed; later listener
        // calls find null and do nothing.
        binding = null
    }

    companion object {
        fun newInstance(
            preset: FocusPresetEntity? = null,
            defaultPinToHome: Boolean = false,
            onSave: ((FocusPresetEntity) -> Unit)? = null
        ): FocusPresetEditFragment = FocusPresetEditFragment().apply {
            arguments = Bundle().apply {
                // The preset is stored only when it is non-null, which is what makes `editMode`
                // false in `onCreate`.
                preset?.let { putParcelable("arg_preset", it) }
                putBoolean("arg_default_pin_to_home", defaultPinToHome)
            }
            // The callback is kept as a field, not in the arguments Bundle.
            onSaveCallback = onSave
        }
    }
}
