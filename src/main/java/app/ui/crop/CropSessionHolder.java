/*
 * One shared instance with a public, mutable options field that stays null until it is assigned.
 */
package app.ui.crop;

import c6.d0_2;

public final class CropSessionHolder {
    public static final CropSessionHolder instance = new CropSessionHolder();
    public d0_2 options;
}
