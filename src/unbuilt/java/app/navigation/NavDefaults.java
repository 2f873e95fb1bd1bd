/*
 * Holds a single static a_2, created once from a fixed integer and PlaceholderComposable.INSTANCE.
 */
package app.navigation;

import a0.a_2;

public abstract class NavDefaults {
    public static final a_2 startDestination = new a_2(1978827037, PlaceholderComposable.INSTANCE, false);
}
