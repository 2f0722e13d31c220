/*
 * Lists lottery period overviews for a LotteryMineFragment and takes strings and context from that
 * fragment while binding. Each row gets a title, a status label and a detail line. showButton
 * shows or hides the history button on every row at once. Changing items or showButton does not
 * rebind anything by itself.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemLotteryPeriodOverviewBinding
import com.landevia.todo.LotteryMineFragment
import com.landevia.todo.LotteryPeriodFormatter
import com.landevia.todo.R
import com.landevia.todo.api.LotteryPeriodOverviewDto

class OverviewAdapter(
    val fragment: LotteryMineFragment,
) : RecyclerView.Adapter<GenericViewHolder>() {
    var items: List<LotteryPeriodOverviewDto> = emptyList()
    var showButton: Boolean = true

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): GenericViewHolder {
        val binding = ItemLotteryPeriodOverviewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GenericViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: GenericViewHolder,
        position: Int,
    ) {
        val mine = fragment
        val dto = items[position]
        with(holder.binding) {
            val yearMonth = dto.yearMonth
            // A null or blank title falls back to the default mine title string.
            val title = dto.title?.takeIf { t -> t.isNotBlank() } ?: mine.getString(R.string.lottery_mine_title)
            // yearMonth is split into yearMonth / 100 and yearMonth % 100, so 202403 gives 2024
            // and 3; null or values below 100 show the title alone.
            tvPeriodTitle.text = if (yearMonth != null && yearMonth >= 100) {
                mine.getString(R.string.lottery_period_month_label, yearMonth / 100, yearMonth % 100, title)
            } else {
                title
            }
            // COMPLETED reuses the published label, and any other or null status shows as draft.
            tvPeriodStatus.text = when (dto.status) {
                "PUBLISHED" -> mine.getString(R.string.lottery_status_published)
                "DRAWN" -> mine.getString(R.string.lottery_status_drawn)
                "COMPLETED" -> mine.getString(R.string.lottery_status_published)
                else -> mine.getString(R.string.lottery_status_draft)
            }
            tvPeriodDetail.text = LotteryPeriodFormatter.formatLotteryPeriodDetailLine(mine.requireContext(), dto)
            val actionView = btnLotteryHistory
            // Both branches set visibility and listener, because a recycled holder may still carry
            // the opposite state.
            if (showButton) {
                actionView.visibility = View.VISIBLE
                actionView.setOnClickListener(LotteryMineClickListener(mine, 2))
            } else {
                actionView.visibility = View.GONE
                actionView.setOnClickListener(null)
            }
        }
    }
}
