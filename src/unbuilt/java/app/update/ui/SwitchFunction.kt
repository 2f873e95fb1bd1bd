/*
 * Single-argument function whose kind picks one of eleven unrelated behaviours, each casting
 * target and the argument to the types it needs. The behaviours are a foreground update-check
 * hook, serial descriptor builders and describers, an image semantics setter, a disconnect
 * handler, a patterned background painter and a string forwarder. Kinds 0 to 9 match explicitly,
 * and any other value falls to the descriptor-describing branch. Wrong types throw
 * ClassCastException. Kind 0 returns the DisposableEffectResult, the two describing branches
 * return a string, and all others return Unit.
 */
package app.update.ui

import B4.V_2
import B4.k0_2
import G2.g_2
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ProcessLifecycleOwner
import app.connection.ConnectionManager
import app.connection.ConnectionStatus
import app.ui.theme.PatternPalette
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
public class SwitchFunction(public val target: Any?, public val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = p as DisposableEffectScope
                // Re-check for updates whenever the app process comes to the foreground
                val observer = StartObserver(target as UpdateViewModel, 0)
                val lifecycle = ProcessLifecycleOwner.get().lifecycle
                // If the process is already started, adding the observer delivers onStart at once,
                // so entering composition in the foreground triggers an immediate check.
                lifecycle.addObserver(observer)
                // ProcessLifecycleOwner lives as long as the process, so removing the observer on
                // dispose is what stops the callbacks and releases the view model.
                return scope.onDispose { lifecycle.removeObserver(observer) }
            }
            1 -> {
                // This descriptor gets no elements
                target as V_2<*>
                return Unit
            }
            2 -> {
                val index = p as Int
                val descriptor = target as PluginGeneratedSerialDescriptor
                // Formats one element as "name: serialName": element 0 named id with a kotlin.Int
                // descriptor gives "id: kotlin.Int".
                return descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
            3 -> {
                val builder = p as ClassSerialDescriptorBuilder
                val serializer = target as k0_2<*, *, *>
                // Elements are added in the order first, second, third, so their indices are 0, 1
                // and 2.
                builder.element("first", serializer.a.descriptor)
                builder.element("second", serializer.b.descriptor)
                builder.element("third", serializer.c.descriptor)
                return Unit
            }
            4 -> {
                val receiver = p as SemanticsPropertyReceiver
                receiver.contentDescription = target as String
                // Accessibility services see the node as an image described by the target string.
                receiver.role = Role.Image
                return Unit
            }
            5 -> {
                (target as g_2).n = true
                return Unit
            }
            6 -> {
                val message = p as String
                val manager = target as ConnectionManager
                val session = manager.session
                // Reports Disconnected while keeping the current session and its name; a null
                // session passes a null name through the safe call.
                manager.updateStatus(ConnectionStatus.Disconnected, session, message = message, name = session?.name)
                return Unit
            }
            7 -> {
                // Background with two radial glows, a tiled pattern of small shapes and a final overlay
                val palette = target as PatternPalette
                with(p as DrawScope) {
                    // Layers paint back to front: the solid background, two glows, the tiled
                    // pattern, then the overlay over everything.
                    drawRect(palette.background)
                    // On a 1080 by 1920 canvas, this top-left glow is centred at (86.4, 230.4)
                    // with radius 0.62 × 1080 = 669.6.
                    drawRect(
                        Brush.radialGradient(
                            listOf(palette.topGlow, Color.Transparent),
                            Offset(size.width * 0.08f, size.height * 0.12f),
                            size.minDimension * 0.62f
                        )
                    )
                    // On the same canvas, this glow is centred at (1026, 1574.4) with radius 540.
                    drawRect(
                        Brush.radialGradient(
                            listOf(palette.bottomGlow, Color.Transparent),
                            Offset(size.width * 0.95f, size.height * 0.82f),
                            size.minDimension * 0.5f
                        )
                    )
                    // Tile size in pixels (152 at density 2). Every shape size and offset below is
                    // a fraction of it.
                    val step = 76.dp.toPx()
                    val start = -step
                    // Rows begin above the top edge, at −0.35 × step (−53.2 px at density 2), and
                    // repeat while rowY is below height + step, so partial tiles cover both edges.
                    var rowY = 0.35f * start
                    var row = 0
                    while (rowY < size.height + step) {
                        // Every other row is shifted by half a tile
                        var x = (if (row % 2 == 0) 0.0f else step * 0.5f) + start
                        // Columns begin at −step or −step/2 and repeat while x is below width +
                        // step, leaving no gap at either side.
                        while (x < size.width + step) {
                            val origin = Offset(x, rowY)
                            // Each tile draws a filled dot, an outlined ring, an outlined rounded
                            // rectangle and an accent dot, each at fixed fractions of step from
                            // the tile origin.
                            drawCircle(palette.pattern, 0.028f * step, origin + Offset(0.2f * step, 0.22f * step))
                            val ringOffsetY = step * 0.18f
                            drawCircle(
                                palette.pattern,
                                step * 0.048f,
                                origin + Offset(0.74f * step, ringOffsetY),
                                style = Stroke(width = step * 0.014f)
                            )
                            val corner = 0.05f * step
                            // The rectangle is 0.3 × step wide and uses ringOffsetY (0.18 × step)
                            // as its height.
                            drawRoundRect(
                                palette.pattern,
                                Offset(0.34f * step + origin.x, step * 0.5f + origin.y),
                                Size(0.3f * step, ringOffsetY),
                                CornerRadius(corner, corner),
                                Stroke(width = step * 0.015f)
                            )
                            drawCircle(palette.accent, step * 0.022f, origin + Offset(0.84f * step, 0.7f * step))
                            x += step
                        }
                        rowY += step
                        row++
                    }
                    drawRect(palette.overlay)
                }
                return Unit
            }
            8 -> {
                val builder = p as ClassSerialDescriptorBuilder
                // Adds "type" as a string and "value" as a contextual descriptor whose name holds
                // the base class's simple name, such as kotlinx.serialization.Polymorphic<Shape>
                // for a base class named Shape.
                builder.element("type", String.serializer().descriptor)
                builder.element(
                    "value",
                    buildSerialDescriptor(
                        "kotlinx.serialization.Polymorphic<" + (target as PolymorphicSerializer<*>).baseClass.simpleName + ">",
                        SerialKind.CONTEXTUAL
                    )
                )
                return Unit
            }
            9 -> {
                // The string is passed to the target callback as it is.
                val text = p as String
                (target as (String) -> Unit).invoke(text)
                return Unit
            }
            else -> {
                // Uses the same formatting as kind 2 but accepts any SerialDescriptor, and it also
                // receives every kind above 9 or below 0.
                val index = p as Int
                val descriptor = target as SerialDescriptor
                return descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
        }
    }
}
