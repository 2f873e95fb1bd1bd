/*
 * Draws the radar map: each region polygon is filled with pathColor, then every point that project
 * can place gets a three-circle marker, so markers sit above the regions. As a (DrawScope) -> Unit
 * it can be passed wherever a draw block is expected.
 */
package app.radar

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

class RadarCanvasDrawer(
    private val points: ArrayList<MapPoint>,
    private val pathColor: Color,
    private val ringColor: Color,
    private val dotColor: Color,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        scope.run {
            // Fill each region polygon.
            regionPolygons.forEach { polygon ->
                val regionPath = Path()
                // A vertex that project cannot place is skipped, and the polygon joins its
                // neighbours directly; the first placed vertex starts the path.
                var started = false
                // Vertices are destructured as longitude then latitude, while project takes
                // latitude first.
                polygon.forEach { (longitude, latitude) ->
                    val pos = project(latitude, longitude) ?: return@forEach
                    // project's pair is scaled by the canvas size as fractions: (0.5, 0.25) on a
                    // 400 by 200 canvas gives x 200, y 50.
                    val x = pos.first * size.width
                    val y = pos.second * size.height
                    if (!started) regionPath.moveTo(x, y) else regionPath.lineTo(x, y)
                    started = true
                }
                regionPath.close()
                drawPath(
                    regionPath,
                    color = pathColor,
                )
            }

            points.forEach { point ->
                val pos = project(point.latitude, point.longitude) ?: return@forEach
                val center = Offset(pos.first * size.width, pos.second * size.height)
                // The circles are drawn largest first, at 9, 4.5 and then 1.8 dp, so each smaller
                // one stays visible on top of the one before.
                drawCircle(
                    color = ringColor,
                    radius = 9.dp.toPx(),
                    center = center,
                )
                drawCircle(
                    color = dotColor,
                    radius = 4.5.dp.toPx(),
                    center = center,
                )
                drawCircle(
                    color = Color.White,
                    radius = 1.8.dp.toPx(),
                    center = center,
                )
            }
        }
    }
}
