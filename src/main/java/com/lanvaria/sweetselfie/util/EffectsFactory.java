/*
 * Turns filter type numbers into a tint color resource and a name string resource, and builds a
 * thumbnail asset path from a filter name. The type numbers are the same ones EffectsViewUtils
 * puts in its list, where 0 and -1 are special entries and 1 and up are real filters.
 */
package com.lanvaria.sweetselfie.util;

import com.makeupstudio.umakeup.R;

import java.util.Locale;

public class EffectsFactory {

    /**
     * Many types share a color. Types 6–8, 21, 22 and anything outside 0–42, including -1, fall to
     * the default red. Example: 4 returns brown_light and 7 returns red.
     */
    public static int FilterType2Color(int type) {
        switch (type) {
            case 0:
                return R.color.effect_color_grey_light;
            case 1:
                return R.color.effect_color_blue;
            case 2:
            case 3:
            case 4:
            case 5:
                return R.color.effect_color_brown_light;
            case 9:
                return R.color.effect_color_red_dark;
            case 10:
            case 11:
            case 12:
                return R.color.effect_color_pink;
            case 13:
            case 14:
                return R.color.effect_color_green_dark;
            case 15:
            case 16:
            case 17:
                return R.color.effect_color_brown;
            case 18:
                return R.color.effect_color_blue_dark;
            case 19:
            case 20:
                return R.color.effect_color_blue_dark_dark;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
                return R.color.effect_color_brown_dark;
            default:
                return R.color.effect_color_red;
        }
    }

    /**
     * 目前已名称的命名为准，小写
     */

    public static String getFilterThumbAssetPath(String name) {
        // Example: "Sakura" becomes "asset:filter/filter_thumb_sakura.webp". The ENGLISH locale
        // keeps lowercasing from following local rules such as Turkish dotted and dotless i.
        return "asset:filter/filter_thumb_"
                + name.toLowerCase(Locale.ENGLISH) + ".webp";
    }

    /**
     * Types 1–42 each have their own name. 0, -1 and any other value show filter_none.
     */
    public static int FilterType2Name(int type) {
        switch (type) {
            case 1:
                return R.string.filter_fairytale;
            case 2:
                return R.string.filter_sunrise;
            case 3:
                return R.string.filter_sunset;
            case 4:
                return R.string.filter_whitecat;
            case 5:
                return R.string.filter_blackcat;
            case 6:
                return R.string.filter_beauty;
            case 7:
                return R.string.filter_skinwhiten;
            case 8:
                return R.string.filter_healthy;
            case 9:
                return R.string.filter_sweets;
            case 10:
                return R.string.filter_romance;
            case 11:
                return R.string.filter_sakura;
            case 12:
                return R.string.filter_warm;
            case 13:
                return R.string.filter_antique;
            case 14:
                return R.string.filter_nostalgia;
            case 15:
                return R.string.filter_calm;
            case 16:
                return R.string.filter_latte;
            case 17:
                return R.string.filter_tender;
            case 18:
                return R.string.filter_cool;
            case 19:
                return R.string.filter_emerald;
            case 20:
                return R.string.filter_evergreen;
            case 21:
                return R.string.filter_crayon;
            case 22:
                return R.string.filter_sketch;
            case 23:
                return R.string.filter_amaro;
            case 24:
                return R.string.filter_brannan;
            case 25:
                return R.string.filter_brooklyn;
            case 26:
                return R.string.filter_Earlybird;
            case 27:
                return R.string.filter_freud;
            case 28:
                return R.string.filter_hefe;
            case 29:
                return R.string.filter_hudson;
            case 30:
                return R.string.filter_inkwell;
            case 31:
                return R.string.filter_kevin;
            case 32:
                return R.string.filter_lomo;
            case 33:
                return R.string.filter_n1977;
            case 34:
                return R.string.filter_nashville;
            case 35:
                return R.string.filter_pixar;
            case 36:
                return R.string.filter_rise;
            case 37:
                return R.string.filter_sierra;
            case 38:
                return R.string.filter_sutro;
            case 39:
                return R.string.filter_toastero;
            case 40:
                return R.string.filter_valencia;
            case 41:
                return R.string.filter_walden;
            case 42:
                return R.string.filter_xproii;
            default:
                return R.string.filter_none;
        }
    }
}
