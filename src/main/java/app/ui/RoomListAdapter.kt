/*
 * A RecyclerView adapter for study-room rows, serving one of two fragments chosen by mode. The
 * count and each row are read from that fragment's list: rooms in mode 0 and searchResults
 * otherwise. Both modes inflate the same row layout and fill it through bindRow. Mode 0 keeps the
 * binding in a PublicRoomHolder, while the other mode binds the item view again each time. A click
 * on a row goes to a DispatchingClickListener with a mode-specific code, the fragment and the row.
 */
package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.landevia.todo.DispatchingClickListener
import com.landevia.todo.R
import com.landevia.todo.StudyRoomJoinFragment
import com.landevia.todo.StudyRoomPublicFragment
import com.landevia.todo.databinding.ItemStudyRoomPublicBinding

/** Mode 0 lists the rows of a [StudyRoomJoinFragment], any other mode those of a [StudyRoomPublicFragment]. */
class RoomListAdapter(val mode: Int, val fragment: androidx.fragment.app.Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = when (mode) {
        // The cast throws if mode and fragment type do not match. Because position indexes these
        // lists directly, the adapter must be told whenever a list changes.
        0 -> (fragment as StudyRoomJoinFragment).rooms.size
        else -> (fragment as StudyRoomPublicFragment).searchResults.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                // This cast holds only because onCreateViewHolder makes PublicRoomHolder instances
                // in mode 0.
                val roomHolder = holder as PublicRoomHolder
                val row = (fragment as StudyRoomJoinFragment).rooms[position]
                val binding = roomHolder.binding
                val ctx = (binding.root as LinearLayout).context
                bindRow(binding, ctx, row)
                val rootLayout = binding.root as LinearLayout
                // The fragment is reached through the holder's adapter, which is the adapter that
                // created the holder.
                val joinFragment = roomHolder.adapter.fragment as StudyRoomJoinFragment
                // The listener is set again on every bind, so a recycled row always refers to the
                // row now shown at this position.
                rootLayout.setOnClickListener(DispatchingClickListener(12, joinFragment, row))
            }
            else -> {
                // The anonymous holder keeps no binding, so the item view is bound again on each
                // call.
                val binding = ItemStudyRoomPublicBinding.bind(holder.itemView)
                val publicFragment = fragment as StudyRoomPublicFragment
                val row = publicFragment.searchResults[position]
                val rootLayout = binding.root as LinearLayout
                val ctx = rootLayout.context
                bindRow(binding, ctx, row)
                rootLayout.setOnClickListener(DispatchingClickListener(13, publicFragment, row))
            }
        }
    }

    /**
     * viewType is ignored; the mode alone decides the holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> {
                // attachToRoot is false because RecyclerView adds the row to its parent itself.
                val binding = ItemStudyRoomPublicBinding.bind(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_study_room_public, parent, false)
                )
                PublicRoomHolder(this, binding)
            }
            else -> {
                val binding = ItemStudyRoomPublicBinding.bind(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_study_room_public, parent, false)
                )
                val rootLayout = binding.root as LinearLayout
                // A plain holder is enough here, because onBindViewHolder rebinds the view.
                object : RecyclerView.ViewHolder(rootLayout) {}
            }
        }
    }

    /** A row shows the room's name, then its join code and member count. */
    private fun bindRow(binding: ItemStudyRoomPublicBinding, ctx: android.content.Context, row: app.studyroom.JoinSearchRow) {
        binding.tvTitle.text = row.lookup.name
        // The format arguments are passed in this order: join code, member count, then maximum
        // members. The string resource must expect that order.
        binding.tvSubtitle.text = ctx.getString(R.string.study_room_join_row, row.joinCode, row.lookup.memberCount, row.lookup.maxMembers)
    }
}
