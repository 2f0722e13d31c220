/*
 * Holds a final reference to one StatsOverviewFragment, set once in the constructor.
 */
package app.model.wrapper;

import com.landevia.todo.statistics.StatsOverviewFragment;

public final class OverviewFragmentHolder {
    public final StatsOverviewFragment fragment;

    public OverviewFragmentHolder(StatsOverviewFragment fragment) {
        this.fragment = fragment;
    }
}
