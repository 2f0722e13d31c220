package app.ui

import android.widget.LinearLayout

/**
 * Keeps the adapter so the bind step can reach its fragment.
 */
class PublicRoomHolder(
    val adapter: RoomListAdapter,
    val binding: com.google.android.material.datepicker.c_2
) : androidx.recyclerview.widget.y1_2(binding.a as LinearLayout)
