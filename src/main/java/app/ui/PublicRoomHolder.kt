/*
 * Row holder that keeps the study-room item binding and the adapter that created it.
 */
package app.ui

import android.widget.LinearLayout

class PublicRoomHolder(
    val adapter: RoomListAdapter,
    val binding: com.landevia.todo.databinding.ItemStudyRoomPublicBinding
) : androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root as LinearLayout)
