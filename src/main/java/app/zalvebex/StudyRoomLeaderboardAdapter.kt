/*
 * Shows study-room leaderboard entries as rows: ranks 1 to 3 get a medal image and every other
 * rank shows its number, next to the nickname, today's minutes, a focusing badge, a line of badge
 * texts and a tinted background while focusing. onCreateViewHolder checks nine child views in a
 * fixed order before binding them. onBindViewHolder fills them from getItem and hides the divider
 * on the last row only, e.g. with 5 entries only position 4 hides it. A long press calls the
 * optional onItemClick, which the holder reaches through its parent adapter.
 */
package app.zalvebex

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import com.landevia.todo.databinding.ItemStudyRoomRankBinding
import androidx.core.graphics.ColorUtils
import com.landevia.todo.theme.ThemeAccentPalette
import app.ui.MultiTypeDiffCallback
import com.landevia.todo.R
import com.landevia.todo.api.StudyRoomLeaderboardEntryDto

class StudyRoomLeaderboardAdapter(
    val onItemClick: ((StudyRoomLeaderboardEntryDto) -> Unit)?
) : ListAdapter<StudyRoomLeaderboardEntryDto, LeaderboardViewHolder>(DIFF_CALLBACK) {

    /**
     * Inflates the rank row without attaching it; the binding and holder are built only if every
     * required child is found.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderboardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_study_room_rank, parent, false)
        // Look up each child view; the first one that is missing is reported
        var missingId = R.id.divider
        val divider = view.findViewById<View>(R.id.divider)
        if (divider != null) {
            missingId = R.id.iv_avatar
            val ivAvatar = view.findViewById<View>(R.id.iv_avatar) as ImageView?
            if (ivAvatar != null) {
                missingId = R.id.iv_rank_medal
                val ivRankMedal = view.findViewById<View>(R.id.iv_rank_medal) as ImageView?
                if (ivRankMedal != null) {
                    missingId = R.id.layout_rank_row
                    val layoutRankRow = view.findViewById<View>(R.id.layout_rank_row) as LinearLayout?
                    if (layoutRankRow != null) {
                        missingId = R.id.tv_badges
                        val tvBadges = view.findViewById<View>(R.id.tv_badges) as TextView?
                        if (tvBadges != null) {
                            missingId = R.id.tv_duration
                            val tvDuration = view.findViewById<View>(R.id.tv_duration) as TextView?
                            if (tvDuration != null) {
                                missingId = R.id.tv_focusing_badge
                                val tvFocusingBadge = view.findViewById<View>(R.id.tv_focusing_badge) as TextView?
                                if (tvFocusingBadge != null) {
                                    missingId = R.id.tv_nickname
                                    val tvNickname = view.findViewById<View>(R.id.tv_nickname) as TextView?
                                    if (tvNickname != null) {
                                        missingId = R.id.tv_rank
                                        val tvRank = view.findViewById<View>(R.id.tv_rank) as TextView?
                                        if (tvRank != null) {
                                            // The root must be a LinearLayout, the same type
                                            // LeaderboardViewHolder casts it to.
                                            val b = ItemStudyRoomRankBinding.bind(view as LinearLayout)
                                            return LeaderboardViewHolder(this, b)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // missingId is the last ID tried, so the message names the first absent view in check
        // order.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: LeaderboardViewHolder, position: Int) {
        val b = holder.b
        val item = getItem(position)

        // Every branch sets both the medal and the rank visibility, because a recycled row may
        // still show the other one from its previous item.
        when (item.rank) {
            1 -> {
                (b.ivRankMedal as ImageView).setImageResource(R.drawable.ic_study_rank_1)
                (b.ivRankMedal as ImageView).isVisible = true
                (b.tvRank as TextView).isVisible = false
            }

            2 -> {
                (b.ivRankMedal as ImageView).setImageResource(R.drawable.ic_study_rank_2)
                (b.ivRankMedal as ImageView).isVisible = true
                (b.tvRank as TextView).isVisible = false
            }

            3 -> {
                (b.ivRankMedal as ImageView).setImageResource(R.drawable.ic_study_rank_3)
                (b.ivRankMedal as ImageView).isVisible = true
                (b.tvRank as TextView).isVisible = false
            }

            else -> {
                (b.ivRankMedal as ImageView).isVisible = false
                (b.tvRank as TextView).isVisible = true
                (b.tvRank as TextView).text = item.rank.toString()
            }
        }

        (b.tvNickname as TextView).text = item.nickname
        (b.tvDuration as TextView).text = (b.root as LinearLayout).context.getString(R.string.study_room_minutes, item.todayMinutes)

        // 状态标签
        (b.tvFocusingBadge as TextView).isVisible = item.focusing
        // One context from the row root serves the drawable, the accent color and the strings
        // below.
        val context = (b.root as LinearLayout).context
        (b.tvFocusingBadge as TextView).background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // A 4dp radius turned into pixels, e.g. density 2.75 gives 11px.
            cornerRadius = context.resources.displayMetrics.density * 4.0f
            // A new drawable is built on each bind, so the badge takes the accent color as it is
            // at bind time.
            setColor(ThemeAccentPalette.accentColor(context))
        }

        // Holds up to three texts, joined by two spaces; e.g. not focusing, totalFocusDays 12 and
        // currentStreakDays 0 gives only the total badge.
        val badges = mutableListOf<String>()
        if (item.focusing) {
            // Only while focusing: the formatted minutes string is passed as the argument of the
            // today-focus line.
            badges.add((b.root as LinearLayout).context.getString(R.string.study_room_today_focus_line, context.getString(R.string.study_room_minutes, item.todayMinutes)))
        }

        // Zero or negative day counts add no badge, and the same holds for the streak below.
        if (item.totalFocusDays > 0) {
            badges.add(
                (b.root as LinearLayout).context.getString(R.string.study_room_total_badge, item.totalFocusDays)
            )
        }

        if (item.currentStreakDays > 0) {
            badges.add(
                (b.root as LinearLayout).context.getString(R.string.study_room_streak_badge, item.currentStreakDays)
            )
        }

        (b.tvBadges as TextView).text = badges.joinToString("  ")
        (b.tvBadges as TextView).isVisible = badges.isNotEmpty()

        // 专注中高亮背景
        (b.layoutRankRow as LinearLayout).setBackgroundColor(
            if (item.focusing) {
                // Alpha 0x22 is 34 of 255, about 13% opacity over the accent color.
                ColorUtils.setAlphaComponent(ThemeAccentPalette.accentColor((b.root as LinearLayout).context), 0x22)
            } else {
                // Transparent clears a highlight left over when a recycled row last showed a
                // focusing entry.
                Color.TRANSPARENT
            }
        )

        // 底部分隔线
        val adapter = holder.parent
        (b.divider as View).isVisible = holder.bindingAdapterPosition != adapter.itemCount - 1

        (b.root as LinearLayout).setOnLongClickListener {
            // Does nothing when no callback was given; returning true marks the long press as
            // handled.
            adapter.onItemClick?.invoke(item)
            true
        }
    }

    companion object {
        /**
         * The same diff callback class as the announcement adapter, typed to leaderboard entries.
         */
        private val DIFF_CALLBACK = MultiTypeDiffCallback<StudyRoomLeaderboardEntryDto>(15)
    }
}
