/*
 * Provides a fixed set of polygon outlines and a composable that paints a list of them on a
 * canvas. The colors are taken from the color scheme, and the draw callback is remembered in the
 * composer so it is rebuilt only when the list or a color changes. A restart lambda is registered
 * so the composable can run again with the same arguments.
 */
package app.radar;

import O.T_2;
import O.V_2;

import S.R0_2;
import S.l0_2;

import app.ui.ComposableRestartLambda;

import l0.u_2;

import java.util.ArrayList;
import java.util.List;

public abstract class RegionPolygons {
    /**
     * Seven closed outlines, each a list of O3.k_2 coordinate pairs; the last vertex is not
     * repeated, so consumers must close each shape.
     */
    public static final List regionPolygons = P3.m_2.v0(new List[]{P3.m_2.v0(new O3.k_2[]{new O3.k_2(-168.0d, 71.0d), new O3.k_2(-140.0d, 70.0d), new O3.k_2(-105.0d, 73.0d), new O3.k_2(-88.0d, 74.0d), new O3.k_2(-70.0d, 68.0d), new O3.k_2(-62.0d, 58.0d), new O3.k_2(-64.0d, 45.0d), new O3.k_2(-80.0d, 25.0d), new O3.k_2(-97.0d, 16.0d), new O3.k_2(-105.0d, 22.0d), new O3.k_2(-110.0d, 24.0d), new O3.k_2(-115.0d, 32.0d), new O3.k_2(-125.0d, 48.0d), new O3.k_2(-130.0d, 55.0d), new O3.k_2(-155.0d, 58.0d), new O3.k_2(-166.0d, 66.0d)}), P3.m_2.v0(new O3.k_2[]{new O3.k_2(-80.0d, 12.0d), new O3.k_2(-70.0d, 12.0d), new O3.k_2(-50.0d, 5.0d), new O3.k_2(-35.0d, -8.0d), new O3.k_2(-40.0d, -22.0d), new O3.k_2(-48.0d, -28.0d), new O3.k_2(-68.0d, -55.0d), new O3.k_2(-75.0d, -52.0d), new O3.k_2(-77.0d, -46.0d), new O3.k_2(-76.0d, -15.0d), new O3.k_2(-80.0d, -2.0d), new O3.k_2(-78.0d, 8.0d)}), P3.m_2.v0(new O3.k_2[]{new O3.k_2(-10.0d, 36.0d), new O3.k_2(-9.0d, 43.0d), new O3.k_2(-5.0d, 49.0d), new O3.k_2(2.0d, 51.0d), new O3.k_2(8.0d, 58.0d), new O3.k_2(12.0d, 66.0d), new O3.k_2(24.0d, 70.0d), new O3.k_2(30.0d, 70.0d), new O3.k_2(30.0d, 60.0d), new O3.k_2(22.0d, 45.0d), new O3.k_2(16.0d, 40.0d), new O3.k_2(10.0d, 38.0d), new O3.k_2(0.0d, 36.0d)}), P3.m_2.v0(new O3.k_2[]{new O3.k_2(-17.0d, 15.0d), new O3.k_2(-16.0d, 22.0d), new O3.k_2(-8.0d, 35.0d), new O3.k_2(10.0d, 37.0d), new O3.k_2(25.0d, 32.0d), new O3.k_2(32.0d, 31.0d), new O3.k_2(43.0d, 12.0d), new O3.k_2(51.0d, 12.0d), new O3.k_2(42.0d, -15.0d), new O3.k_2(35.0d, -26.0d), new O3.k_2(20.0d, -35.0d), new O3.k_2(18.0d, -34.0d), new O3.k_2(12.0d, -6.0d), new O3.k_2(8.0d, 4.0d), new O3.k_2(-5.0d, 5.0d), new O3.k_2(-15.0d, 8.0d)}), P3.m_2.v0(new O3.k_2[]{new O3.k_2(32.0d, 32.0d), new O3.k_2(40.0d, 40.0d), new O3.k_2(50.0d, 45.0d), new O3.k_2(60.0d, 55.0d), new O3.k_2(80.0d, 73.0d), new O3.k_2(140.0d, 72.0d), new O3.k_2(170.0d, 66.0d), new O3.k_2(180.0d, 66.0d), new O3.k_2(180.0d, 50.0d), new O3.k_2(145.0d, 43.0d), new O3.k_2(130.0d, 34.0d), new O3.k_2(122.0d, 24.0d), new O3.k_2(108.0d, 14.0d), new O3.k_2(98.0d, 8.0d), new O3.k_2(80.0d, 8.0d), new O3.k_2(72.0d, 22.0d), new O3.k_2(60.0d, 25.0d), new O3.k_2(48.0d, 25.0d), new O3.k_2(44.0d, 12.0d), new O3.k_2(36.0d, 22.0d), new O3.k_2(32.0d, 28.0d)}), P3.m_2.v0(new O3.k_2[]{new O3.k_2(113.0d, -22.0d), new O3.k_2(122.0d, -18.0d), new O3.k_2(130.0d, -12.0d), new O3.k_2(142.0d, -11.0d), new O3.k_2(153.0d, -25.0d), new O3.k_2(150.0d, -38.0d), new O3.k_2(140.0d, -38.0d), new O3.k_2(128.0d, -32.0d), new O3.k_2(115.0d, -34.0d), new O3.k_2(113.0d, -26.0d)}), P3.m_2.v0(new O3.k_2[]{new O3.k_2(-68.0d, 76.0d), new O3.k_2(-50.0d, 82.0d), new O3.k_2(-22.0d, 81.0d), new O3.k_2(-20.0d, 70.0d), new O3.k_2(-44.0d, 60.0d), new O3.k_2(-62.0d, 66.0d)})});

    /** Draws the given regions on a canvas tinted with the theme's primary color. */
    public static final void regionOverlay(ArrayList list, e0.p modifier, S.p composer, int i) {
        composer.S(449466150);
        // Rendering is skipped only when the masked flags equal 18 and composer.x() is true; e.g.
        // an unchanged list with i = 0 gives 0x32 & 0x13 = 18, while a changed list gives 0x34 &
        // 0x13 = 16 and always draws.
        if ((((composer.h(list) ? 4 : 2) | i | 0x30) & 0x13) == 18 && composer.x()) {
            composer.K();
        } else {
            modifier = e0.m_2.a;
            R0_2 colorSchemeLocal = V_2.a;
            // Fill and border are both derived from the scheme's field a through u_2.b, with
            // factors 0.18 and 0.28, and the unmodified value goes to the drawer as well.
            long fillColor = u_2.b(0.18F, ((T_2) composer.k(colorSchemeLocal)).a);
            long primaryColor = ((T_2) composer.k(colorSchemeLocal)).a;
            long borderColor = u_2.b(0.28F, ((T_2) composer.k(colorSchemeLocal)).a);
            e0.p canvasModifier = androidx.compose.foundation.layout.c_2.c(androidx.compose.foundation.layout.c_2.a, 150);
            composer.Q(1319683125);
            // All four inputs are checked so the remembered drawer is replaced whenever any of
            // them differs; the empty sentinel S.l_2.a forces creation on first composition.
            boolean changed = composer.e(fillColor) | composer.h(list) | composer.e(borderColor) | composer.e(primaryColor);
            Object drawer = composer.G();
            if (changed || drawer == S.l_2.a) {
                RadarCanvasDrawer radarCanvasDrawer = new RadarCanvasDrawer(list, fillColor, borderColor, primaryColor);
                composer.a0(radarCanvasDrawer);
                drawer = radarCanvasDrawer;
            }
            b4.c_2 onDraw = (b4.c_2) drawer;
            composer.p(false);
            g4.e_2.b(canvasModifier, onDraw, composer, 0);
        }
        // The restart scope is null when no recomposition target exists, so the lambda is attached
        // only when one is returned.
        l0_2 scope = composer.r();
        if (scope != null) {
            scope.d = new ComposableRestartLambda(list, i, 5, modifier);
        }
    }
}
