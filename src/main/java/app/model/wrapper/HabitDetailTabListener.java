/*
 * Handles tab selection on a habit statistics screen. The selected tab's position picks a report
 * granularity, which is stored on the fragment. The fragment is then told to refresh its title,
 * date text, layout manager, weekday header and data, in that order. Unselect and reselect events
 * do nothing.
 */
package app.model.wrapper;

import com.google.android.material.tabs.TabLayout;

import com.landevia.todo.statistics.StatsHabitDetailFragment;
import com.landevia.todo.view.HabitCheckInGridView;

public final class HabitDetailTabListener implements TabLayout.OnTabSelectedListener {

    public final StatsHabitDetailFragment fragment;

    public HabitDetailTabListener(StatsHabitDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // A null tab gives a null position, which matches no branch, so reportType keeps its old
        // value but the refresh below still runs.
        Integer screenId = tab != null ? tab.getPosition() : null;

        // Position 0 maps to WEEK, 1 to MONTH and 2 to YEAR; any other position leaves reportType
        // as it was.
        if (screenId != null && screenId.intValue() == 0) {
            HabitCheckInGridView.ReportType reportType;
            reportType = HabitCheckInGridView.ReportType.WEEK;
            fragment.reportType = reportType;
        } else if (screenId != null && screenId.intValue() == 1) {
            HabitCheckInGridView.ReportType reportType;
            reportType = HabitCheckInGridView.ReportType.MONTH;
            fragment.reportType = reportType;
        } else if (screenId != null && screenId.intValue() == 2) {
            HabitCheckInGridView.ReportType reportType;
            reportType = HabitCheckInGridView.ReportType.YEAR;
            fragment.reportType = reportType;
        }

        int defaultIndex = StatsHabitDetailFragment.defaultIndex;
        fragment.updateToolbarTitle();
        fragment.updateDateText();
        fragment.setupLayoutManager();
        fragment.updateWeekdayHeader();
        fragment.loadData();
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
