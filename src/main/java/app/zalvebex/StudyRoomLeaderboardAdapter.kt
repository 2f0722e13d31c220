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
import app.about.FragmentAboutBinding
import app.media.ImageHandler
import app.ui.AppUtils
import app.ui.MultiTypeDiffCallback
import com.landevia.todo.R
import com.landevia.todo.api.StudyRoomLeaderboardEntryDto
import model.ThemeColorUtils

class StudyRoomLeaderboardAdapter(
    val onItemClick: ((StudyRoomLeaderboardEntryDto) -> Unit)?
) : ListAdapter<StudyRoomLeaderboardEntryDto, LeaderboardViewHolder>(DIFF_CALLBACK) {

    /**
     * Inflates a rank row and checks all nine children in order, reporting the first one that is
     * missing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderboardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_study_room_rank, parent, false)
        // Look up each child view; the first one that is missing is reported
        var missingId = R.id.divider
        val divider = com.bumptech.glide.c_2.t(view, R.id.divider)
        if (divider != null) {
            missingId = R.id.iv_avatar
            val ivAvatar = com.bumptech.glide.c_2.t(view, R.id.iv_avatar) as ImageView?
            if (ivAvatar != null) {
                missingId = R.id.iv_rank_medal
                val ivRankMedal = com.bumptech.glide.c_2.t(view, R.id.iv_rank_medal) as ImageView?
                if (ivRankMedal != null) {
                    missingId = R.id.layout_rank_row
                    val layoutRankRow = com.bumptech.glide.c_2.t(view, R.id.layout_rank_row) as LinearLayout?
                    if (layoutRankRow != null) {
                        missingId = R.id.tv_badges
                        val tvBadges = com.bumptech.glide.c_2.t(view, R.id.tv_badges) as TextView?
                        if (tvBadges != null) {
                            missingId = R.id.tv_duration
                            val tvDuration = com.bumptech.glide.c_2.t(view, R.id.tv_duration) as TextView?
                            if (tvDuration != null) {
                                missingId = R.id.tv_focusing_badge
                                val tvFocusingBadge = com.bumptech.glide.c_2.t(view, R.id.tv_focusing_badge) as TextView?
                                if (tvFocusingBadge != null) {
                                    missingId = R.id.tv_nickname
                                    val tvNickname = com.bumptech.glide.c_2.t(view, R.id.tv_nickname) as TextView?
                                    if (tvNickname != null) {
                                        missingId = R.id.tv_rank
                                        val tvRank = com.bumptech.glide.c_2.t(view, R.id.tv_rank) as TextView?
                                        if (tvRank != null) {
                                            // The root must be a LinearLayout, or this cast throws
                                            // before the holder is built.
                                            val b = FragmentAboutBinding(
                                                view as LinearLayout, divider, ivAvatar, ivRankMedal,
                                                layoutRankRow, tvBadges, tvDuration, tvFocusingBadge,
                                                tvNickname, tvRank, 7
                                            )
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
        // Reached only if a required child is absent from item_study_room_rank.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Each branch sets medal and number visibility together so a recycled row never shows both.
     */
    override fun onBindViewHolder(holder: LeaderboardViewHolder, position: Int) {
        val b = holder.b
        val item = getItem(position)

        // Ranks 1 to 3 show a medal image instead of the number; any other rank, including 0 or a
        // negative one, shows plain text.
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
        (b.tvDuration as TextView).text = ImageHandler.formatDuration(item.todayMinutes)
        // Draws the avatar from preset and background IDs, with the user ID also passed in.
        AppUtils.execAll(b.ivAvatar as ImageView, item.avatarPresetId, item.avatarBgId, item.userId)

        // 状态标签
        (b.tvFocusingBadge as TextView).isVisible = item.focusing
        // Uses the row's context so density and theme colours match this screen.
        val context = (b.root as LinearLayout).context
        (b.tvFocusingBadge as TextView).background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // A 4 dp corner in pixels: on a density of 3.0 the radius is 12 px.
            cornerRadius = context.resources.displayMetrics.density * 4.0f
            setColor(ThemeColorUtils.resolveColor(context, 24))
        }

        // Badges are added in a fixed order: focusing, total days, streak. Zero counts are left
        // out.
        val badges = mutableListOf<String>()
        if (item.focusing) {
            badges.add((b.root as LinearLayout).context.getString(R.string.study_room_today_focus_line, ImageHandler.formatDuration(item.todayMinutes)))
        }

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
                ThemeColorUtils.resolveColor((b.root as LinearLayout).context, 15)
            } else {
                Color.TRANSPARENT
            }
        )

        // 底部分隔线
        val adapter = holder.parent
        (b.divider as View).isVisible = holder.bindingAdapterPosition != adapter.itemCount - 1

        (b.root as LinearLayout).setOnLongClickListener {
            // A long press does nothing when no callback is given; returning true consumes the
            // event either way.
            adapter.onItemClick?.invoke(item)
            true
        }
    }

    companion object {
        /**
         * Supplies ListAdapter's item diffing for leaderboard entries.
         */
        private val DIFF_CALLBACK = MultiTypeDiffCallback<StudyRoomLeaderboardEntryDto>(15)
    }
}
