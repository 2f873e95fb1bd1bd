/*
 * Three constant arrays of integer attribute ids. final fixes only the array references, so
 * callers can still overwrite elements, and the position of each value within its array is
 * significant.
 */
package app.theme;

public abstract class ThemeAttrIds {
    public static final int[] themeAttrs = {16843173, 16843551, 16844359, 2130968618, 2130968746};
    public static final int[] layoutAttrs = {2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722,
            2130968723, 2130968724};
    public static final int[] widgetAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968715, 2130968725,
            2130968726, 2130968727, 2130968882};
}
