/*
 * Draws the content first through scope.a(), then the outline on top. All three outline paths draw
 * with n0.d_2.A and brush. Only the stroke path passes topLeft, strokeSize, a shrunk radius and
 * stroke, while the other two draw with cornerRadius unchanged.
 */
package app.ui2

import androidx.fragment.app.C0_2
import app.mapper.UiHelpers

/**
 * Draws the content, then the outline with [brush]: filled when [fill] is set,
 * clipped by [inset] when the corner radius is smaller than [strokeWidth],
 * otherwise as a stroked rounded rectangle.
 */
class BorderDrawer(
    val fill: Boolean,
    val brush: l0.T_2,
    val cornerRadius: Long,
    val strokeWidth: Float,
    val inset: Float,
    val topLeft: Long,
    val strokeSize: Long,
    val stroke: n0.h_2
) : (C0.I_2) -> Unit {
    override fun invoke(scope: C0.I_2) {
        scope.a()
        if (fill) {
            n0.d_2.A(
                scope,
                brush, 0L, 0L, cornerRadius, null, 246
            )
        } else {
            val radiusX = k0.a_2.b(cornerRadius)
            // Example: with strokeWidth 4f, a radiusX of 2f takes this clipped path and a radiusX
            // of 8f takes the stroke path.
            if (radiusX < strokeWidth) {
                val finalPadding = inset
                val drawScope = scope.d
                // Both size components have inset subtracted once. A 100 by 50 size with inset 2
                // gives 98 and 48, which are passed to x after two copies of inset.
                val drawWidth = k0.f_2.e(drawScope.e()) - finalPadding
                val drawHeight = k0.f_2.b(drawScope.e()) - finalPadding
                val drawContext = drawScope.e
                val previousSize = drawContext.A()
                drawContext.u().l()
                // The try/finally pairs drawContext.u().l() with C0_2.x(drawContext,
                // previousSize), so that call runs even when the draw throws.
                try {
                    (drawContext.e as app.util.compat.A_2).x(finalPadding, finalPadding, drawWidth, drawHeight, 0)
                    n0.d_2.A(
                        scope,
                        brush, 0L, 0L, cornerRadius, null, 246
                    )
                } finally {
                    C0_2.x(drawContext, previousSize)
                }
            } else {
                // UiHelpers.shrinkCornerRadius derives the stroke's radius from strokeWidth and
                // cornerRadius.
                val strokeRadius = UiHelpers.shrinkCornerRadius(strokeWidth, cornerRadius)
                n0.d_2.A(
                    scope,
                    brush, topLeft, strokeSize, strokeRadius, stroke, 208
                )
            }
        }
    }
}
