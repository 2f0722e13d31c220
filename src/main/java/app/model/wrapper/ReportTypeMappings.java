/*
 * Builds a lookup table sized to the ReportType enum, mapping ordinals 0, 1 and 2 to 1, 2 and 3.
 * Each store catches NoSuchFieldError, and any ordinal not mapped stays 0.
 */
package app.model.wrapper;

import com.landevia.todo.view.HabitCheckInGridView;

public abstract class ReportTypeMappings {

    // Maps report type ordinals to switch case numbers
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[HabitCheckInGridView.ReportType.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
