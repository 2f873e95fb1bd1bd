/*
 * Composable content that draws the main navigation bar when visible, passing it the label, the
 * selected tab index and four tab callbacks. Each callback is a NavAction of kind 0 to 3, cached
 * in the composer so recompositions reuse the same object unless the controller reference changes.
 * When the changed flags and the composer allow it, the whole body is skipped.
 */
package app.navigation;

import N1.E_2;

import S.Q_2;
import S.X_2;
import S.l_2;

import app.ui.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class NavHostContent implements Function2 {
    public final E_2 navController;

    public final X_2 selectedTab;

    public final String label;

    public final boolean visible;

    public NavHostContent(boolean visible, String label, E_2 navController, X_2 selectedTab) {
        this.visible = visible;
        this.label = label;
        this.navController = navController;
        this.selectedTab = selectedTab;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedFlags) {
        S.p composer = (S.p) composerArg;
        // K replaces drawing only when the low two bits of changedFlags equal 2 and x returns
        // true; e.g. flags 6 gives 6 & 3 = 2.
        if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
            composer.K();
        } else if (this.visible) {
            int intValue = ((Number) this.selectedTab.getValue()).intValue();
            // Each of the four blocks follows the same Q, h, G, a0, p(false) sequence with its own
            // fixed key, so a new block needs a distinct key and the same pattern.
            composer.Q(185698789);
            E_2 holder = this.navController;
            boolean changed = composer.h(holder);
            Object value2 = composer.G();
            Q_2 empty = l_2.a;
            // Each tab callback is remembered and recreated only when the controller changes.
            if (changed || value2 == empty) {
                value2 = new NavAction(holder, 0);
                composer.a0(value2);
            }
            Function0 function0 = (Function0) value2;
            composer.p(false);
            composer.Q(185700549);
            boolean changed2 = composer.h(holder);
            Object value3 = composer.G();
            if (changed2 || value3 == empty) {
                value3 = new NavAction(holder, 1);
                composer.a0(value3);
            }
            Function0 function02 = (Function0) value3;
            composer.p(false);
            composer.Q(185702342);
            boolean changed3 = composer.h(holder);
            Object value4 = composer.G();
            if (changed3 || value4 == empty) {
                value4 = new NavAction(holder, 2);
                composer.a0(value4);
            }
            Function0 function03 = (Function0) value4;
            composer.p(false);
            composer.Q(185704232);
            boolean changed4 = composer.h(holder);
            Object value5 = composer.G();
            if (changed4 || value5 == empty) {
                value5 = new NavAction(holder, 3);
                composer.a0(value5);
            }
            Function0 function04 = (Function0) value5;
            composer.p(false);
            // The selected index is read from selectedTab on each invocation and passed with the
            // callbacks in the order inbox, radar, canned, settings.
            AppUtils.MainNavigationBar(this.label, intValue, function0, function02, function03, function04, null, composer, 0);
        }
        return Unit.INSTANCE;
    }
}
