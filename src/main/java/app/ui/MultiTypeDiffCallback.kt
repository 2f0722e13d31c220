package app.ui

import app.zalvebex.Habit
import app.zalvebex.ZalveBexItem
import app.zalvebex.HabitRow
import app.zalvebex.Header
import app.zalvebex.TemplateItem
import app.lockdown.AppInfo
import model.ChecklistItem
import com.landevia.todo.api.ReferralChestDto
import com.landevia.todo.api.StudyRoomAnnouncementDto
import com.landevia.todo.api.StudyRoomLeaderboardEntryDto
import com.landevia.todo.api.UserFeedbackListItemDto
import com.landevia.todo.model.AppRestrictionEntity
import com.landevia.todo.model.AppUsageStatsEntity
import com.landevia.todo.model.FocusPresetEntity
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.model.TodoWithInstance

class MultiTypeDiffCallback<T : Any>(
    var kind: Int,
) : androidx.recyclerview.widget.DiffUtil.ItemCallback<T>() {
    // Whether both items show the same contents
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean =
        when (kind) {
            // Relies on the entity's own equals, so content equality is whatever that type
            // defines.
            0 -> oldItem as FocusPresetEntity == newItem as FocusPresetEntity
            1 -> contentsMatch(oldItem as TodoWithInstance, newItem as TodoWithInstance)
            2 -> oldItem as UserFeedbackListItemDto == newItem as UserFeedbackListItemDto
            3 -> (oldItem as app.launcher.AppInfo) == (newItem as app.launcher.AppInfo)
            4 -> (oldItem as AppInfo) == (newItem as AppInfo)
            // Kind 5 rows count as unchanged whenever usage time matches, so a change to any other
            // field of the row gives no rebind.
            5 -> (oldItem as AppUsageStatsEntity).usageTimeMs == (newItem as AppUsageStatsEntity).usageTimeMs
            6 -> (oldItem as HabitRow) == (newItem as HabitRow)
            7 -> (oldItem as ZalveBexItem) == (newItem as ZalveBexItem)
            8 -> (oldItem as TemplateItem) == (newItem as TemplateItem)
            9 -> (oldItem as ChecklistItem) == (newItem as ChecklistItem)
            // A null chestKind is read as "INVITER" on both sides, so null and "INVITER" compare
            // equal. Status, claimed reward type and expiry must also match.
            11 ->
                (oldItem as ReferralChestDto).status == (newItem as ReferralChestDto).status &&
                    (oldItem as ReferralChestDto).claimedRewardType == (newItem as ReferralChestDto).claimedRewardType &&
                    (oldItem as ReferralChestDto).expiresAtMillis == (newItem as ReferralChestDto).expiresAtMillis &&
                    ((oldItem as ReferralChestDto).chestKind ?: "INVITER") ==
                    ((newItem as ReferralChestDto).chestKind ?: "INVITER")
            12 -> (oldItem as AppRestrictionEntity) == (newItem as AppRestrictionEntity)
            13 -> contentsMatch(oldItem as TodoWithInstance, newItem as TodoWithInstance)
            14 -> (oldItem as StudyRoomAnnouncementDto) == (newItem as StudyRoomAnnouncementDto)
            15 -> (oldItem as StudyRoomLeaderboardEntryDto) == (newItem as StudyRoomLeaderboardEntryDto)
            16 -> (oldItem as HabitEntity) == (newItem as HabitEntity)
            // Kind 10 and any kind not listed above fall to contentsMatch, which picks its fields
            // by kind.
            10 ->
                contentsMatch(oldItem as TodoWithInstance, newItem as TodoWithInstance)
            else ->
                contentsMatch(oldItem as TodoWithInstance, newItem as TodoWithInstance)
        }

    // Whether both items stand for the same entry
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean =
        when (kind) {
            0 -> (oldItem as FocusPresetEntity).id == (newItem as FocusPresetEntity).id
            1 -> identityMatch(oldItem as TodoWithInstance, newItem as TodoWithInstance)
            // Elvis binds tighter than ==, so each side becomes its id or -1. Two feedback items
            // that both lack an id count as the same entry: null vs null gives -1 == -1, which is
            // true.
            2 -> (oldItem as UserFeedbackListItemDto).id ?: -1L == ((newItem as UserFeedbackListItemDto).id ?: -1L)
            3 ->
                (oldItem as app.launcher.AppInfo).packageName ==
                    (newItem as app.launcher.AppInfo).packageName
            4 -> (oldItem as AppInfo).packageName == (newItem as AppInfo).packageName
            // Usage rows are keyed by package and date together, so the same app on two dates is
            // two separate entries.
            5 ->
                (oldItem as AppUsageStatsEntity).packageName == (newItem as AppUsageStatsEntity).packageName &&
                    (oldItem as AppUsageStatsEntity).date == (newItem as AppUsageStatsEntity).date
            // Headers match by title and habits by id; a header never matches a habit row.
            6 -> {
                when {
                    oldItem is Header && newItem is Header -> oldItem.title == newItem.title
                    oldItem is Habit && newItem is Habit -> oldItem.habit.id == newItem.habit.id
                    else -> false
                }
            }
            7 -> (oldItem as ZalveBexItem).habit.id == (newItem as ZalveBexItem).habit.id
            // Templates are keyed by habit name, so two templates with the same name are treated
            // as one entry.
            8 -> (oldItem as TemplateItem).habit.name == (newItem as TemplateItem).habit.name
            9 -> (oldItem as ChecklistItem).id == (newItem as ChecklistItem).id
            // As with feedback ids, a missing inviteeId becomes -1 and a missing chestKind becomes
            // "INVITER". Chests with the same invitee but different chestKind stay distinct
            // entries.
            11 ->
                (oldItem as ReferralChestDto).inviteeId ?: -1L == ((newItem as ReferralChestDto).inviteeId ?: -1L) &&
                    ((oldItem as ReferralChestDto).chestKind ?: "INVITER") ==
                    ((newItem as ReferralChestDto).chestKind ?: "INVITER")
            12 -> (oldItem as AppRestrictionEntity).id == (newItem as AppRestrictionEntity).id
            13 -> identityMatch(oldItem as TodoWithInstance, newItem as TodoWithInstance)
            14 -> (oldItem as StudyRoomAnnouncementDto).id == (newItem as StudyRoomAnnouncementDto).id
            // Leaderboard entries are keyed by userId, so each user maps to one row across
            // refreshes.
            15 -> (oldItem as StudyRoomLeaderboardEntryDto).userId == (newItem as StudyRoomLeaderboardEntryDto).userId
            16 -> (oldItem as HabitEntity).id == (newItem as HabitEntity).id
            10 ->
                identityMatch(oldItem as TodoWithInstance, newItem as TodoWithInstance)
            else ->
                identityMatch(oldItem as TodoWithInstance, newItem as TodoWithInstance)
        }

    // Payload for a partial rebind of a changed item
    override fun getChangePayload(oldItem: T, newItem: T): Any? =
        when (kind) {
            // DiffUtil asks for a payload only after areItemsTheSame is true and
            // areContentsTheSame is false. For kind 3 this yields "USAGE_UPDATE" when the package
            // matches but the AppInfo values differ, which lets the adapter do a partial rebind.
            3 ->
                if (
                    (oldItem as app.launcher.AppInfo).packageName ==
                    (newItem as app.launcher.AppInfo).packageName &&
                    oldItem != newItem
                ) {
                    "USAGE_UPDATE"
                } else {
                    // null asks for a full rebind, as for every kind other than 3.
                    null
                }
            else -> null
        }

    fun contentsMatch(oldItem: TodoWithInstance, newItem: TodoWithInstance): Boolean {
        return when (kind) {
            1, 10 ->
                oldItem.instanceId == newItem.instanceId &&
                    oldItem.series.title == newItem.series.title &&
                    oldItem.isCompleted == newItem.isCompleted
            // Kind 13 compares the item's own title rather than the series title.
            13 ->
                oldItem.instanceId == newItem.instanceId &&
                    oldItem.isCompleted == newItem.isCompleted &&
                    oldItem.title == newItem.title
            else ->
                oldItem.instanceId == newItem.instanceId &&
                    oldItem.series.title == newItem.series.title &&
                    oldItem.series.important == newItem.series.important &&
                    oldItem.series.urgent == newItem.series.urgent &&
                    oldItem.isCompleted == newItem.isCompleted
        }
    }

    fun identityMatch(oldItem: TodoWithInstance, newItem: TodoWithInstance): Boolean =
        oldItem.instanceId == newItem.instanceId

    // Kind 1 when variant is 1, kind 0 otherwise; marker only sets this signature apart
    constructor(variant: Int, marker: Int) : this(if (variant != 1) 0 else 1)
}
