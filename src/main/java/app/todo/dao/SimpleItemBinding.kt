/*
 * Wraps one of several view layouts, a pair of time pickers, or the habits table, using five
 * untyped slots whose meaning depends on which constructor or factory built the instance, with
 * layoutKind marking the form. The factory methods find required child views by ID and stop at the
 * first missing one, throwing a NullPointerException that names it. The habit queries each acquire
 * a QueryStatement and run it through room's a_2 helpers with a CancellationSignal and a
 * HabitCallable. Saving goes through a_2.c instead.
 */
package app.todo.dao

import android.os.CancellationSignal
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.R
import com.landevia.todo.model.HabitEntity
import app.db.QueryStatement
import app.db.RoomDatabase
import shared.EntityInsertAdapter
import shared.EntityWriteAdapter
import java.util.Locale

class SimpleItemBinding {
    /**
     * Values used here: 0 for the database form, 9 for the whitelist dialog, 19 for the period
     * overview, 20 for the quadrant card, 21 for the accent pick and 22 for the time pickers.
     */
    val layoutKind: Int

    /**
     * Holds the root view, the time-picker binding or the RoomDatabase. The root getters and every
     * query cast this value, so each works only with its own form.
     */
    val dataSource: Any
    val firstView: Any
    val secondView: Any
    /**
     * The only slot that can be null. In the time-picker form it holds the hour label array, and
     * in the database form it holds the second HabitStatementAdapter.
     */
    val thirdView: Any?
    val fourthView: Any

    /**
     * Stores the views in the order given; each factory below decides which child goes into which
     * slot.
     */
    constructor(
        dataSource: ViewGroup,
        firstView: View,
        secondView: View,
        thirdView: Any?,
        fourthView: View,
        layoutKind: Int
    ) {
        this.layoutKind = layoutKind
        this.dataSource = dataSource
        this.firstView = firstView
        this.secondView = secondView
        this.thirdView = thirdView
        this.fourthView = fourthView
    }

    // Sets up the hour and minute pickers with zero-padded labels
    constructor(binding: TimePickerBinding) {
        // After this form, the third and fourth slots hold the label arrays rather than views.
        layoutKind = 22
        dataSource = binding
        val npHour = binding.npHour as NumberPicker
        firstView = npHour
        val npMinute = binding.npMinute as NumberPicker
        secondView = npMinute
        // Each label is the two-digit number followed by a fixed suffix character. Hour 7 gives
        // "07" plus the suffix, and minutes use a second suffix.
        val hourLabels = Array(24) { hour -> String.format(Locale.getDefault(), "%02d\u65f6", hour) }
        thirdView = hourLabels
        val minuteLabels = Array(60) { minute -> String.format(Locale.getDefault(), "%02d\u5206", minute) }
        fourthView = minuteLabels
        // The range is set before displayedValues so that the 24 labels line up exactly with
        // values 0 to 23, and the minute picker does the same with 60 labels for 0 to 59.
        npHour.minValue = 0
        npHour.maxValue = 23
        npHour.displayedValues = hourLabels
        // Wrapping lets the wheel scroll past 23 back to 0, and for minutes past 59 back to 0.
        npHour.wrapSelectorWheel = true
        npMinute.minValue = 0
        npMinute.maxValue = 59
        npMinute.displayedValues = minuteLabels
        npMinute.wrapSelectorWheel = true
    }

    /**
     * Database form: the insert and write adapters receive this binding and the database, and the
     * two statement adapters differ only in the number passed to them.
     */
    constructor(database: RoomDatabase) {
        layoutKind = 0
        dataSource = database
        firstView = EntityInsertAdapter(this, database, 12)
        secondView = HabitStatementAdapter(database, 0)
        thirdView = HabitStatementAdapter(database, 1)
        fourthView = EntityWriteAdapter(this, database, 1)
    }

    /**
     * Fits inflateWhitelistLimitDialog. getCardRoot fits the period overview and accent pick
     * roots, and any mismatch throws ClassCastException.
     */
    fun getLinearLayoutRoot(): LinearLayout = dataSource as LinearLayout

    fun getCoordinatorLayoutRoot(): CoordinatorLayout = dataSource as CoordinatorLayout

    fun getCardRoot(): MaterialCardView = dataSource as MaterialCardView

    /**
     * No arguments are bound. Soft-deleted rows, those with deleted_at set, are left out, and the
     * oldest createdAt comes first.
     */
    suspend fun getAllHabits(): Any? {
        val _statement: QueryStatement = QueryStatement.acquire(
            0, "SELECT * FROM habits WHERE (" + "deleted_at IS NULL" + ") ORDER BY createdAt ASC"
        )
        val _cancellationSignal: CancellationSignal = CancellationSignal()
        return androidx.room.a_2.b(
            dataSource as RoomDatabase, _cancellationSignal,
            HabitCallable(this, _statement, 4)
        )
    }

    /**
     * A null serverId binds SQL NULL, and `server_id = NULL` never matches in SQL, so a null
     * argument finds no habit. LIMIT 1 returns a single row even if several share the ID.
     */
    suspend fun getHabitByServerId(serverId: String?): Any? {
        val _statement: QueryStatement = QueryStatement.acquire(
            1, "SELECT * FROM habits WHERE server_id = ? LIMIT 1"
        )
        if (serverId == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, serverId)
        }
        val _cancellationSignal: CancellationSignal = CancellationSignal()
        return androidx.room.a_2.b(
            dataSource as RoomDatabase, _cancellationSignal,
            HabitCallable(this, _statement, 1)
        )
    }

    /**
     * Unlike the neighbouring queries, the id is handed to h_2.h together with the statement and
     * slot 1, and the CancellationSignal comes from that call.
     */
    suspend fun getHabitBySyncClientId(syncClientId: Long): Any? {
        val _statement: QueryStatement = QueryStatement.acquire(
            1, "SELECT * FROM habits WHERE sync_client_id = ? LIMIT 1"
        )
        val _cancellationSignal: CancellationSignal = androidx.activity.h_2.h(_statement, 1, syncClientId)
        return androidx.room.a_2.b(
            dataSource as RoomDatabase, _cancellationSignal,
            HabitCallable(this, _statement, 2)
        )
    }

    /**
     * Only rows with sync_status 1 that are not soft-deleted are returned, least recently updated
     * first.
     */
    suspend fun getPendingSyncHabits(): Any? {
        val _statement: QueryStatement = QueryStatement.acquire(
            0, "SELECT * FROM habits WHERE sync_status = 1 AND (" + "deleted_at IS NULL" + ") ORDER BY updated_at ASC"
        )
        val _cancellationSignal: CancellationSignal = CancellationSignal()
        return androidx.room.a_2.b(
            dataSource as RoomDatabase, _cancellationSignal,
            HabitCallable(this, _statement, 5)
        )
    }

    /**
     * There is no deleted_at filter, so a soft-deleted habit can still be found by its id.
     */
    suspend fun getHabitById(id: Int): Any? {
        val _statement: QueryStatement = QueryStatement.acquire(
            1, "SELECT * FROM habits WHERE id = ?"
        )
        val _cancellationSignal: CancellationSignal = androidx.activity.h_2.h(_statement, 1, id.toLong())
        return androidx.room.a_2.b(
            dataSource as RoomDatabase, _cancellationSignal,
            HabitCallable(this, _statement, 0)
        )
    }

    /**
     * Returns rows changed strictly after the timestamp plus any with sync_status 1. With 1000, a
     * row at updated_at 1000 and status 0 is left out, while one at 900 and status 1 is included.
     */
    suspend fun getHabitsUpdatedAfter(timestamp: Long): Any? {
        val _statement: QueryStatement = QueryStatement.acquire(
            1, "SELECT * FROM habits WHERE (" + "deleted_at IS NULL" + ") AND (updated_at > ? OR sync_status = 1) ORDER BY updated_at ASC"
        )
        val _cancellationSignal: CancellationSignal = androidx.activity.h_2.h(_statement, 1, timestamp)
        return androidx.room.a_2.b(
            dataSource as RoomDatabase, _cancellationSignal,
            HabitCallable(this, _statement, 7)
        )
    }

    /**
     * Writes through a_2.c with a HabitSaveCallable carrying the habit, and no CancellationSignal
     * is involved.
     */
    suspend fun saveHabit(habit: HabitEntity): Any? {
        return androidx.room.a_2.c(dataSource as RoomDatabase, HabitSaveCallable(this, habit, 1))
    }

    companion object {
        /**
         * id always holds the ID currently being looked up, so the exception names the first
         * missing view. If tv_quadrant_empty is absent, the message names it even though the
         * recycler view was found.
         */
        @JvmStatic
        fun bindQuadrant(rootView: View): SimpleItemBinding {
            var id = R.id.rv_quadrant_tasks
            val rvQuadrant = com.bumptech.glide.c_2.t(rootView, R.id.rv_quadrant_tasks) as RecyclerView?
            if (rvQuadrant != null) {
                id = R.id.tv_quadrant_empty
                val tvEmpty = com.bumptech.glide.c_2.t(rootView, R.id.tv_quadrant_empty) as TextView?
                if (tvEmpty != null) {
                    id = R.id.tv_quadrant_title
                    val tvTitle = com.bumptech.glide.c_2.t(rootView, R.id.tv_quadrant_title) as TextView?
                    if (tvTitle != null) {
                        id = R.id.tv_view_more
                        val tvViewMore = com.bumptech.glide.c_2.t(rootView, R.id.tv_view_more) as TextView?
                        if (tvViewMore != null) {
                            // The root must be a CardView. The slots receive the recycler view,
                            // then the empty, title and view-more texts.
                            return SimpleItemBinding(
                                rootView as CardView,
                                rvQuadrant,
                                tvEmpty,
                                tvTitle,
                                tvViewMore,
                                20
                            )
                        }
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(id)}")
        }

        /**
         * Inflates without attaching, because a RecyclerView adds item views to itself.
         */
        @JvmStatic
        fun inflatePeriodOverview(inflater: LayoutInflater, parent: RecyclerView): SimpleItemBinding {
            val view = inflater.inflate(R.layout.item_lottery_period_overview, parent, false)
            var id = R.id.btn_lottery_history
            val btnHistory = com.bumptech.glide.c_2.t(view, R.id.btn_lottery_history) as TextView?
            if (btnHistory != null) {
                id = R.id.tv_period_detail
                val tvDetail = com.bumptech.glide.c_2.t(view, R.id.tv_period_detail) as TextView?
                if (tvDetail != null) {
                    id = R.id.tv_period_status
                    val tvStatus = com.bumptech.glide.c_2.t(view, R.id.tv_period_status) as TextView?
                    if (tvStatus != null) {
                        id = R.id.tv_period_title
                        val tvTitle = com.bumptech.glide.c_2.t(view, R.id.tv_period_title) as TextView?
                        if (tvTitle != null) {
                            // The slots receive the history button, then the detail, status and
                            // title texts, and the root must be a MaterialCardView.
                            return SimpleItemBinding(
                                view as MaterialCardView,
                                btnHistory,
                                tvDetail,
                                tvStatus,
                                tvTitle,
                                19
                            )
                        }
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: ${view.getResources().getResourceName(id)}")
        }

        /**
         * The root card fills both dataSource and the second slot, while the accent preview, a
         * nested card, fills the first.
         */
        @JvmStatic
        fun inflateThemeAccentPick(inflater: LayoutInflater, parent: RecyclerView): SimpleItemBinding {
            val view = inflater.inflate(R.layout.item_theme_accent_pick, parent, false)
            var id = R.id.accent_preview
            val accentPreview = com.bumptech.glide.c_2.t(view, R.id.accent_preview) as MaterialCardView?
            if (accentPreview != null) {
                val materialCardView = view as MaterialCardView
                id = R.id.img_selected
                val imgSelected = com.bumptech.glide.c_2.t(view, R.id.img_selected) as ImageView?
                if (imgSelected != null) {
                    id = R.id.tv_label
                    val tvLabel = com.bumptech.glide.c_2.t(view, R.id.tv_label) as TextView?
                    if (tvLabel != null) {
                        return SimpleItemBinding(
                            materialCardView,
                            accentPreview,
                            materialCardView,
                            imgSelected,
                            tvLabel,
                            21
                        )
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: ${view.getResources().getResourceName(id)}")
        }

        /**
         * Inflated with no parent, so the root's own layout attributes get no parent LayoutParams
         * from inflation.
         */
        @JvmStatic
        fun inflateWhitelistLimitDialog(inflater: LayoutInflater): SimpleItemBinding {
            val view = inflater.inflate(R.layout.dialog_whitelist_limit_member, null as ViewGroup?, false)
            var id = R.id.btn_cancel
            val btnCancel = com.bumptech.glide.c_2.t(view, R.id.btn_cancel) as Button?
            if (btnCancel != null) {
                id = R.id.btn_upgrade
                val btnUpgrade = com.bumptech.glide.c_2.t(view, R.id.btn_upgrade) as Button?
                if (btnUpgrade != null) {
                    id = R.id.tv_message
                    val tvMessage = com.bumptech.glide.c_2.t(view, R.id.tv_message) as TextView?
                    if (tvMessage != null) {
                        id = R.id.tv_title
                        val tvTitle = com.bumptech.glide.c_2.t(view, R.id.tv_title) as TextView?
                        if (tvTitle != null) {
                            // The cancel and upgrade buttons come before the message and title,
                            // and the root must be a LinearLayout.
                            return SimpleItemBinding(
                                view as LinearLayout,
                                btnCancel,
                                btnUpgrade,
                                tvMessage,
                                tvTitle,
                                9
                            )
                        }
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: ${view.getResources().getResourceName(id)}")
        }
    }

}
