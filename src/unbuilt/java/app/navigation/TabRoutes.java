/*
 * Holds the four tab route names that NavAction kinds 0 to 3 navigate to, built once in the static
 * initializer through k_2.f0.
 */
package app.navigation;

import P3.k_2;

import java.util.Set;

public abstract class TabRoutes {
    public static final Set tabRoutes;

    static {
        String inbox = "inbox";
        String radar = "radar";
        String canned = "canned";
        String settings = "settings";
        tabRoutes = k_2.f0(new String[]{inbox, radar, canned, settings});
    }
}
