/*
 * Handles IME editor actions for two fragments selected by the id: 0 runs a room lookup on
 * StudyRoomJoinFragment for the search action only, and any other id reloads
 * StudyRoomPublicFragment for every action.
 */
package com.landevia.todo

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class FragmentEditorActionListener(val id: Int, val host: Fragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return when (id) {
            0 -> {
                val f = host as StudyRoomJoinFragment
                // Returning false for other actions leaves them unconsumed, so the editor's
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    f.lookupRoom()
                    true
                } else false
            }
            else -> {
                val f = host as StudyRoomPublicFragment
                f.lifecycleScope.launch { f.load() }
                true
            }
        }
    }
}
