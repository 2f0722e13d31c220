/*
 * Exposes a fixed, public static table of six integer ids.
 */
package app.model.wrapper;

public abstract class PaletteIds {

    public static final int[] colorIds = {
            2131099795,
            2131099796,
            2131099797,
            2131099798,
            2131099799,
            2131099800
    };
}
