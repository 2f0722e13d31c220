/*
 * Mirrors the stored theme mode and accent palette id as StateFlows for the settings UI. The
 * ThemeSettings flows are collected in viewModelScope from init onward, and writes go back through
 * ThemeSettings.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.landevia.todo.data.ThemeSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ThemeSettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val context = application.applicationContext
    /**
     * Holds "follow_system" until the stored flow first emits. The colour scheme likewise starts
     * at "jade".
     */
    private val themeModeState = MutableStateFlow("follow_system")
    val themeModeFlow: StateFlow<String> = themeModeState.asStateFlow()
    private val colorSchemeState = MutableStateFlow("jade")
    val colorSchemeFlow: StateFlow<String> = colorSchemeState.asStateFlow()
    init {
        ThemeSettings.getThemeModeFlow(context)
            .onEach { themeModeState.value = it }
            .launchIn(viewModelScope)
        ThemeSettings.getAccentPaletteIdFlow(context)
            .onEach { colorSchemeState.value = it }
            .launchIn(viewModelScope)
    }
    /**
     * Does not set themeModeState directly. The new mode appears only when the ThemeSettings flow
     * emits it after the write completes.
     */
    fun setThemeMode(mode: String) {
        viewModelScope.launch { ThemeSettings.setThemeMode(context, mode) }
    }
}
