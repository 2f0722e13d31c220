/*
 * Manages focus presets over FocusPresetDao: listing, counting, inserting, updating, deleting,
 * reordering, and choosing which single preset carries the showOnHome flag. ensureShowOnHomePinned
 * reads every preset, picks one target and sends any change through setShowOnHomePreset, which
 * clears all flags before setting one. insert writes the row, then, only when a Context was
 * supplied, writes it a second time with the generated id and a sync client id built from that id
 * and createdAt.
 */
package com.landevia.todo.repository

import android.content.Context
import com.landevia.todo.model.FocusPresetEntity
import com.landevia.todo.utils.SyncClientIdUtil
import app.todo.dao.FocusPresetDao

class FocusPresetRepository @JvmOverloads constructor(
    private val focusPresetDao: FocusPresetDao,
    private val context: Context? = null
) {
    /**
     * Ensures exactly one preset is shown on home and returns its ID,
     * or null if there are no presets.
     */
    suspend fun ensureShowOnHomePinned(): Int? {
        val allPresets = focusPresetDao.getAllPresets()
        if (allPresets.isEmpty()) return null

        val pinnedPresets = allPresets.filter { it.showOnHome }
        // The target is chosen in three cases. A single pinned preset is kept. With several pinned
        // presets, the oldest by createdAt wins, so createdAt 300 and 100 give the 100 one. With
        // none pinned, the oldest preset overall is chosen.
        val target = when {
            pinnedPresets.size == 1 -> pinnedPresets.first()
            pinnedPresets.isNotEmpty() -> pinnedPresets.minWith(compareBy<FocusPresetEntity> { it.createdAt })
            else -> allPresets.minWith(compareBy<FocusPresetEntity> { it.createdAt })
        }

        // Only update unless the target is already the single pinned preset
        if (pinnedPresets.size != 1 || pinnedPresets.first().id != target.id) {
            setShowOnHomePreset(target.id)
        }
        
        return target.id
    }

    suspend fun insert(preset: FocusPresetEntity): Long {
        val id = focusPresetDao.insert(preset)
        context?.let {
            // The Long row id is narrowed to Int for the entity. Without a Context the row keeps
            // whatever syncClientId the caller passed.
            val entity = preset.copy(
                id = id.toInt(),
                syncClientId = SyncClientIdUtil.buildSyncClientId(it, id, preset.createdAt),
            )
            focusPresetDao.update(entity)
        }
        return id
    }

    suspend fun setShowOnHomePreset(id: Int) {
        focusPresetDao.clearShowOnHome()
        // An id of 0 or below only clears the flags, leaving no preset shown on home.
        if (id > 0) {
            focusPresetDao.setShowOnHome(id)
        }
    }

    fun getPresets() = focusPresetDao.allPresets
    /**
     * Loads every preset just to count them.
     */
    suspend fun getPresetCount(): Int = focusPresetDao.getAllPresets().size
    suspend fun update(preset: FocusPresetEntity) = focusPresetDao.update(preset)
    suspend fun delete(preset: FocusPresetEntity) = focusPresetDao.delete(preset)
    /** Stores the list order as each preset's sortOrder. */
    suspend fun reorderPresets(presets: List<FocusPresetEntity>) =
        presets.forEachIndexed { i, p -> focusPresetDao.update(p.copy(sortOrder = i)) }
}
