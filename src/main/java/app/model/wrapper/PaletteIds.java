package app.model.wrapper;

/**
 * Color resource ids used as a fixed palette, in display order.
 */
public abstract class PaletteIds {

    public static final int[] colorIds = {
            com.landevia.todo.R.color.focus_distribution_1,
            com.landevia.todo.R.color.focus_distribution_2,
            com.landevia.todo.R.color.focus_distribution_3,
            com.landevia.todo.R.color.focus_distribution_4,
            com.landevia.todo.R.color.focus_distribution_5,
            com.landevia.todo.R.color.focus_distribution_6
    };
}
