/*
 * Two public static int tables, one of three entries and one of thirteen; the class declares no
 * methods.
 */
package app.ui.crop;

public abstract class ViewIdLists {
    public static final int[] toolbarIds = {2130969821, 2130969822, 2130969823};
    public static final int[] aspectRatioIds = {2130969824, 2130969825, 2130969826, 2130969827, 2130969828, 2130969829, 2130969830,
            2130969831, 2130969832, 2130969833, 2130969834, 2130969835, 2130969836};

}
