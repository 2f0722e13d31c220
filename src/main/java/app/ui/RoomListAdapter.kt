package app.ui

import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.landevia.todo.DispatchingClickListener
import com.landevia.todo.R
import com.landevia.todo.StudyRoomJoinFragment
import com.landevia.todo.StudyRoomPublicFragment

/** Mode 0 lists the rows of a [StudyRoomJoinFragment], any other mode those of a [StudyRoomPublicFragment]. */
class RoomListAdapter(val mode: Int, val fragment: androidx.fragment.app.y_2) : androidx.recyclerview.widget.x0_2() {

    /**
     * The count comes from the list that matches the mode, and that same list is indexed in the
     * bind step.
     */
    override fun a(): Int = when (mode) {
        0 -> (fragment as StudyRoomJoinFragment).rooms.size
        else -> (fragment as StudyRoomPublicFragment).searchResults.size
    }

    override fun e(holder: androidx.recyclerview.widget.y1_2, position: Int) {
        when (mode) {
            0 -> {
                // Mode 0 creates PublicRoomHolder in the create step, so this cast matches it.
                val roomHolder = holder as PublicRoomHolder
                val row = (fragment as StudyRoomJoinFragment).rooms[position]
                val binding = roomHolder.binding
                val ctx = (binding.a as LinearLayout).context
                com.bumptech.glide.d_2.l(binding, ctx, row.cabinetUrl, row.title, row.subtitle)
                val rootLayout = binding.a as LinearLayout
                val joinFragment = roomHolder.adapter.fragment as StudyRoomJoinFragment
                // Click code 12 sends the row to the join fragment; the public branch uses 13.
                rootLayout.setOnClickListener(DispatchingClickListener(12, joinFragment, row))
            }
            else -> {
                // PublicRoomRowHolder keeps no binding, so it is bound again from the holder's
                // root view on each bind.
                val binding = com.google.android.material.datepicker.c_2.a(holder.a)
                val publicFragment = fragment as StudyRoomPublicFragment
                val row = publicFragment.searchResults[position]
                val rootLayout = binding.a as LinearLayout
                val ctx = rootLayout.context
                com.bumptech.glide.d_2.l(binding, ctx, row.cabinetUrl, row.title, row.subtitle)
                rootLayout.setOnClickListener(DispatchingClickListener(13, publicFragment, row))
            }
        }
    }

    /**
     * Both modes inflate the same row layout; only the holder type differs.
     */
    override fun g(parent: RecyclerView, viewType: Int): androidx.recyclerview.widget.y1_2 {
        return when (mode) {
            0 -> {
                val binding = com.google.android.material.datepicker.c_2.a(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_study_room_public, parent, false)
                )
                PublicRoomHolder(this, binding)
            }
            else -> {
                val binding = com.google.android.material.datepicker.c_2.a(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_study_room_public, parent, false)
                )
                val rootLayout = binding.a as LinearLayout
                PublicRoomRowHolder(rootLayout)
            }
        }
    }
}
