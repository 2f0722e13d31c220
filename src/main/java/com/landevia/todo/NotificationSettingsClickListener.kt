package com.landevia.todo

import android.view.View
import androidx.navigation.fragment.findNavController

/**
 * Each index saves one text field, but only when its section layout is enabled; otherwise the
 * click does nothing.
 */
class NotificationSettingsClickListener(
    private val fragment: NotificationSettingsFragment,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            0 -> with(fragment) {
                findNavController().navigateUp()
            }
            1 -> with(fragment) {
                if (binding.generalLayout.isEnabled) {
                    saveField(binding.titleText.text.toString(), TitleSavedCallback(fragment))
                }
            }
            2 -> with(fragment) {
                if (binding.scheduleLayout.isEnabled) {
                    saveField(binding.footerText.text.toString(), FooterSavedCallback(fragment))
                }
            }
            else -> with(fragment) {
                // Every index other than 0, 1 and 2 saves the summary field.
                if (binding.modeLayout.isEnabled) {
                    saveField(binding.summaryText.text.toString(), SummarySavedCallback(fragment))
                }
            }
        }
    }
}
