package app.ui;

import com.landevia.todo.api.InvitationRecordDto;
import com.landevia.todo.model.BlacklistReminderEntity;
import com.landevia.todo.model.TodoSeries;
import com.landevia.todo.model.TodoWithInstance;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ReminderOrderComparator implements Comparator {
    public final int mode;

    public ReminderOrderComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object left, Object right) {
        int comparison;
        int result;
        switch (mode) {
            case 0:
                // Ascending by minutes, so 5 sorts before 30; mode 1 below does exactly the same.
                result = ComparisonsKt.compareValues(
                        ((BlacklistReminderEntity) left).getMinutes(),
                        ((BlacklistReminderEntity) right).getMinutes());
                break;
            case 1:
                result = ComparisonsKt.compareValues(
                        ((BlacklistReminderEntity) left).getMinutes(),
                        ((BlacklistReminderEntity) right).getMinutes());
                break;
            case 2:
                // Rank: important and urgent first, then important, then urgent, then the rest
                TodoSeries series = ((TodoWithInstance) left).getSeries();
                boolean important = series.getImportant();
                boolean urgent = series.getUrgent();
                // Trace: important=true and urgent=false give 2, and neither flag gives 4, so a
                // lower rank sorts earlier.
                Integer rank = (!important || !urgent) ? (important && !urgent) ? 2 : (!important && urgent) ? 3 : 4

                        : 1;
                TodoSeries series2 = ((TodoWithInstance) right).getSeries();
                boolean important2 = series2.getImportant();
                boolean urgent2 = series2.getUrgent();
                // The right item's rank is computed inline by the same rule; left rank 2 against
                // right rank 3 gives a negative result, which puts left first.
                comparison = ComparisonsKt.compareValues(rank, ((!important2 || !urgent2) ? (important2 && !urgent2) ? 2 : (!important2 && urgent2) ? 3 : 4

                        : 1));
                result = comparison;
                break;
            case 3:
                // Newest invitation first; a missing creation time counts as 0
                Long createdAtRight = ((InvitationRecordDto) right).getCreatedAt();
                Long createdAtLeft = ((InvitationRecordDto) left).getCreatedAt();
                // Right is passed first to reverse the order: left 200 and right 100 compare 100
                // with 200, which is negative, so the newer left record comes first.
                comparison = ComparisonsKt.compareValues(
                        Long.valueOf(createdAtRight != null ? createdAtRight.longValue() : 0),
                        Long.valueOf(createdAtLeft != null ? createdAtLeft.longValue() : 0));
                result = comparison;
                break;
            default:
                // Any mode outside 0 to 3 repeats the mode 2 ranking.
                TodoSeries series3 = ((TodoWithInstance) left).getSeries();
                boolean important3 = series3.getImportant();
                boolean urgent3 = series3.getUrgent();
                Integer rank2 = (!important3 || !urgent3) ? (important3 && !urgent3) ? 2 : (!important3 && urgent3) ? 3 : 4

                        : 1;
                TodoSeries series4 = ((TodoWithInstance) right).getSeries();
                boolean important4 = series4.getImportant();
                boolean urgent4 = series4.getUrgent();
                comparison = ComparisonsKt.compareValues(rank2, ((!important4 || !urgent4) ? (important4 && !urgent4) ? 2 : (!important4 && urgent4) ? 3 : 4

                        : 1));
                result = comparison;
                break;
        }
        return result;
    }
}
