/*
 * Turns chart axis values into short date labels. The float value is truncated to an index into
 * data, whose items are Pairs with a hyphen-separated date string as their first element. The
 * fragment's getChartAnnual flag chooses between a year-month label and a month-day label.
 */
package app.model.wrapper;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.landevia.todo.statistics.StatsPomodoroDetailFragment;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class PomodoroDateFormatter extends ValueFormatter {

    public final List data;
    public final StatsPomodoroDetailFragment fragment;

    public PomodoroDateFormatter(List data,
                                 StatsPomodoroDetailFragment fragment) {
        this.data = data;
        this.fragment = fragment;
    }

    @Override
    public final String getFormattedValue(float value) {
        int index = (int) value;
        // Negative or too-large indexes give an empty label instead of throwing. Truncation means
        // a value of 2.9 reads item 2.
        if (index < 0 || index >= data.size()) return "";
        Pair item = (Pair) data.get(index);
        String date = (String) item.getFirst();
        List parts = StringsKt.split(date, new String[]{"-"}, false, 0);
        // In an annual label the year text is kept as it is and the month is parsed, so a month
        // part of 03 prints as 3. A missing year, or a missing or unparsable month, prints as
        // empty text.
        if (fragment.getChartAnnual()) {
            String year = (String) CollectionsKt.getOrNull(parts, 0);
            if (year == null) year = "";
            String month = (String) CollectionsKt.getOrNull(parts, 1);
            Object monthVal = "";
            if (month != null) {
                Integer monthInt = StringsKt.toIntOrNull(month);
                if (monthInt != null) {
                    monthVal = monthInt;
                }
            }
            return year + "-" + monthVal;
        }
        // Month and day are parsed the same way but fall back to 0, so month 11 with day 07 prints
        // as 11-7, and a missing day prints as 0.
        String month = (String) CollectionsKt.getOrNull(parts, 1);
        int month2 = 0;
        if (month != null) {
            Integer monthInt = StringsKt.toIntOrNull(month);
            if (monthInt != null) {
                month2 = monthInt;
            }
        }
        String day = (String) CollectionsKt.getOrNull(parts, 2);
        int day2 = 0;
        if (day != null) {
            Integer dayInt = StringsKt.toIntOrNull(day);
            if (dayInt != null) {
                day2 = dayInt;
            }
        }
        return month2 + "-" + day2;
    }
}
