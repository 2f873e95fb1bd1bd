@file:JvmName("UiHelpers")

package app.mapper

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.Window
import androidx.compose.foundation.a_2
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.b_2
import androidx.compose.foundation.layout.c_2
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.C0_2
import androidx.fragment.app.a0_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import appcompat.DrawableManager
import bridge.ComposeBridges
import activity.ComposeHelpers
import click.sendchat.agent.core.format.DisplayText
import click.sendchat.agent.core.text.TextCleanup
import click.sendchat.agent.core.util.AttachmentKind
import click.sendchat.agent.core.util.Attachments
import app.chat.model.Bubble
import app.chat.model.DaySeparator
import app.chat.model.InboxFilter
import app.chat.model.VisitorPageDisplay
import click.sendchat.agent.data.api.dto.WidgetInstallDto
import app.chat2.CannedMacro
import app.chat2.ChatMessage
import app.chat2.Conversation
import app.chat2.MessageReplyTo
import app.chat2.MessageSender
import app.chat2.WidgetInstall
import click.sendchat.agent.ui.actions.ViewModelAction
import click.sendchat.agent.ui.bubble.CheckToggle
import click.sendchat.agent.ui.bubble.ReplyBannerContent
import click.sendchat.agent.ui.callbacks.DefaultCallback
import click.sendchat.agent.ui.callbacks.StateCallback
import click.sendchat.agent.ui.chat.BubbleContent
import click.sendchat.agent.ui.chat.BubbleMenu
import click.sendchat.agent.ui.chat.CameraAction
import app.di.ChatContent
import click.sendchat.agent.ui.chat.ChatResultCallback
import click.sendchat.agent.ui.chat.ChatScreenRestart
import click.sendchat.agent.ui.chat.ChatSingletons
import click.sendchat.agent.ui.chat.ChatTopBar
import app.chat.ui2.ChatUiState
import click.sendchat.agent.ui.chat.ChatViewModel
import click.sendchat.agent.ui.chat.ComposerBarContent
import click.sendchat.agent.ui.chat.ComposerBarRestart
import click.sendchat.agent.ui.chat.FilterChipLabel
import click.sendchat.agent.ui.chat.LaunchAction
import click.sendchat.agent.ui.chat.MacroSheetRestart
import click.sendchat.agent.ui.chat.MessageBubbleRestart
import click.sendchat.agent.ui.chat.ReplyQuoteRestart
import click.sendchat.agent.ui.chat.ScrollEffect
import click.sendchat.agent.ui.chat.VisitorPageCardRestart
import click.sendchat.agent.ui.common.ItemRestart
import click.sendchat.agent.ui.common.NoOpAction
import click.sendchat.agent.ui.common.TextBlock
import click.sendchat.agent.ui.common.ToggleState
import click.sendchat.agent.ui.components.ListScreenRestart
import app.inbox.ClockTicker
import click.sendchat.agent.ui.inbox.ConversationRowContent
import click.sendchat.agent.ui.inbox.ConversationRowRestart
import click.sendchat.agent.ui.inbox.CountBadgeRestart
import click.sendchat.agent.ui.inbox.FilterChipRestart
import app.inbox.InboxContent
import app.inbox.InboxUiState
import click.sendchat.agent.ui.inbox.InboxViewModel
import click.sendchat.agent.ui.macros.ClickAction
import click.sendchat.agent.ui.macros.MacroSheetContent
import click.sendchat.agent.ui.macros.SnackbarSlot
import click.sendchat.agent.ui.macros.TextRestart
import click.sendchat.agent.ui.screens.ScreenRestart
import click.sendchat.agent.ui.settings.SectionCardContent
import click.sendchat.agent.ui.settings.SettingsRowRestart
import click.sendchat.agent.ui.settings.SwitchRowRestart
import click.sendchat.agent.ui.settings.SwitchTrailing
import click.sendchat.agent.ui.shared.TopBarTitle
import click.sendchat.agent.ui.shared.VisitorCardContent
import click.sendchat.agent.ui.theme.Dimens
import compat.WindowCompatApis
import font.FontWeights
import geometry.CornerRadii
import geometry.Offsets
import geometry.Rect
import geometry.Sizes
import graphics.Colors
import graphics.GraphicsPath
import graphics.PlatformPath
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.LinkedHashSet
import java.util.Locale
import kotlin.math.max
import kotlin.reflect.KFunction
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.longOrNull
import lambdas.ComposableLambda
import lambdas.ComposableLambdas
import layout.Arrangements
import layout.Boxes
import layout.Columns
import layout.Rows
import layout.ScaffoldInsets
import layout.SpacedArrangement
import layout.Spacers
import lazy.LazyListStates
import material.BottomSheets
import material.ChipDefaults
import material.Chips
import material.ColorScheme
import material.ColorSchemeLocals
import material.Controls
import material.Menus
import material.Scaffolds
import material.Shapes
import material.ShapesLocals
import material.SnackbarHostState
import material.Surfaces
import material.Texts
import material.Typography
import material.TypographyLocals
import node.NodeSetters
import outline.StringOutlines
import packing.CornerRadiusFactory
import parcel.ParcelParseException
import platform.PlatformHelper
import platform.PlatformLocals
import res.CachedColorStateList
import res.ColorStateListCacheKey
import res.ColorStateListInflater
import res.ResourcesCache
import runtime.Composer
import runtime.ComposerConstants
import runtime.MutableState
import runtime.RuntimeHelpers
import runtime.ScopeHolder
import runtime.SentinelValue
import shape.CornerSize
import shape.RoundedCornerShape
import shape.RoundedShapes
import ui.Alignments
import ui.EmptyModifier
import ui.Modifier
import ui.ModifierMaterializer
import vector.AbsoluteCurve
import vector.AbsoluteHorizontal
import vector.AbsoluteLine
import vector.AbsoluteMove
import vector.AbsoluteSmoothCurve
import vector.AbsoluteVertical
import vector.CloseCommand
import vector.PathCommand
import vector.RelativeCurve
import vector.RelativeHorizontal
import vector.RelativeLine
import vector.RelativeMove
import vector.RelativeSmoothCurve
import vector.RelativeVertical
import viewmodel.ViewModelOwnerLocals

/**
 * Reads an optional string field and returns null for a zero-size field without reading anything.
 * Otherwise it reads the string and then sets the position to the field start plus its size, so
 * the parcel stays on the field boundary however many bytes readString consumed.
 */
fun createString(parcel: Parcel, header: Int): String? {
    val size = readSize(parcel, header)
    // The start is taken after readSize because the long header form consumes an extra int;
    // recording it earlier would make the final jump land four bytes short.
    val dataPosition = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val value = parcel.readString()
    // Example: field body starts at 100 with size 12, so the position becomes 112 even if the
    // string itself ended at 108.
    parcel.setDataPosition(dataPosition + size)
    return value
}

/**
 * Reads an optional array field with the same size-then-jump scheme as createString, and returns
 * null when the field size is zero.
 */
fun <T> createTypedArray(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): Array<T>? {
    val size = readSize(parcel, header)
    val dataPosition = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    // The creator builds each element; the jump that follows re-aligns the parcel to the field end
    // no matter what the elements read.
    val values = parcel.createTypedArray(creator)
    parcel.setDataPosition(dataPosition + size)
    return values
}

/**
 * Called after an object's fields are read, with the end offset that validateObjectHeader
 * returned. Any position other than that end, whether short of it or past it, raises
 * ParcelParseException with the parcel attached.
 */
fun ensureAtEnd(parcel: Parcel, end: Int) {
    if (parcel.dataPosition() != end) {
        throw ParcelParseException(C0_2.i(end, "Overread allowed size end="), parcel)
    }
}

/**
 * Looks up the list in a cache keyed by resources and theme, then by resource id, and returns a
 * hit only when it is still fresh. On a miss it resolves the resource value; if the value is not a
 * plain color int it inflates the XML and caches the result. When inflation is skipped or fails,
 * it falls back to the platform getColorStateList, whose result is not stored here.
 */
fun getColorStateList(context: Context, id: Int): ColorStateList? {
    val resources = context.resources
    val theme: Resources.Theme? = context.theme
    val key = ColorStateListCacheKey(resources, theme)
    var list: ColorStateList? = null
    // The lock covers only the lookup; inflation happens outside it so other callers are not held
    // up. Two threads missing at once may both inflate, and the later append stores the later
    // list.
    val cached: ColorStateList? = synchronized(ResourcesCache.lock) {
        val array = ResourcesCache.cache.get(key) as SparseArray<CachedColorStateList>?
        if (array != null && array.size() > 0) {
            val entry = array.get(id)
            if (entry != null) {
                // An entry counts as fresh only if it was built under an equal configuration and
                // for the same theme. A stored theme hash of 0 stands for no theme, so a null
                // theme matches only entries saved with hash 0.
                if (entry.configuration == resources.configuration &&
                    (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())
                ) {
                    return@synchronized entry.value
                }
                // Stale entries are dropped here so the append further down stores the fresh list
                // under the same id instead of leaving the old one behind.
                array.remove(id)
            }
        }
        null
    }
    if (cached != null) {
        return cached
    }
    // One TypedValue held by ResourcesCache.typedValue is reused between calls; it is created and
    // stored there the first time the holder is empty.
    val typedValues = ResourcesCache.typedValue
    var value = typedValues.get()
    if (value == null) {
        value = TypedValue()
        typedValues.set(value)
    }
    // Passing true resolves references, so an id that points at another resource yields the final
    // value and type.
    resources.getValue(id, value, true)
    val type = value.type
    // Types 28..31 are plain color ints; anything else may be a color state list XML.
    if (type < 28 || type > 31) {
        val xml = resources.getXml(id)
        try {
            // A failed inflation is only logged; list stays null, which routes the lookup to the
            // framework call below.
            list = ColorStateListInflater.createFromXml(resources, xml, theme)
        } catch (e: Exception) {
            Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e)
        }
    }
    if (list != null) {
        synchronized(ResourcesCache.lock) {
            val cache = ResourcesCache.cache
            var array = cache.get(key) as SparseArray<CachedColorStateList>?
            if (array == null) {
                array = SparseArray()
                cache.put(key, array)
            }
            // The current configuration and theme are stored with the list so the freshness test
            // above can reject the entry after a configuration or theme change.
            array.append(id, CachedColorStateList(list, key.resources.configuration, theme))
        }
    } else {
        // Reached for color-int resources and for XML that could not be inflated; the framework
        // result is returned directly.
        list = resources.getColorStateList(id, theme)
    }
    return list
}

/**
 * Delegates to the shared DrawableManager instance, which receives the context for resource and
 * theme lookup.
 */
fun getDrawable(context: Context, id: Int): Drawable? {
    return DrawableManager.get().getDrawable(context, id)
}

/**
 * The field must be exactly 4 bytes, else ensureSize throws; any non-zero int reads as true, so 1
 * and -1 both give true.
 */
fun readBoolean(parcel: Parcel, header: Int): Boolean {
    ensureSize(parcel, header, 4)
    return parcel.readInt() != 0
}

/**
 * Enforces a 4-byte field before reading, so a header that declares a different size fails instead
 * of misreading neighbouring data.
 */
fun readInt(parcel: Parcel, header: Int): Int {
    ensureSize(parcel, header, 4)
    return parcel.readInt()
}

/**
 * Example: header 0x000C0003 masks to 0x000C0000, which is not -65536, so the size is the upper
 * half, 12. Header 0xFFFF0003 masks to 0xFFFF0000, which equals -65536, so the size is read as the
 * next int. toChar keeps the upper half unsigned, giving 0 to 65534 in the short form.
 */
fun readSize(parcel: Parcel, header: Int): Int {
    // The upper half of the header holds the size, unless it is 0xffff and the size follows as an int.
    if ((header and 0xffff.inv()) != -65536) {
        return (header shr 16).toChar().code
    }
    return parcel.readInt()
}

/**
 * Chooses the window API by SDK level. The level 35 check comes before the level 30 check because
 * both would match on newer devices. Below 30 it edits the decor view's systemUiVisibility bits
 * directly.
 */
fun setDecorFitsSystemWindows(window: Window, decorFits: Boolean) {
    val sdk = Build.VERSION.SDK_INT
    if (sdk >= 35) {
        WindowCompatApis.setDecorFitsApi35(window, decorFits)
        return
    }
    if (sdk >= 30) {
        WindowCompatApis.setDecorFitsApi30(window, decorFits)
        return
    }
    // On older levels only the three bits in 0x700 are touched. They are cleared when the decor
    // should fit the system windows and set otherwise, and all other visibility bits are kept.
    val decorView = window.decorView
    val systemUiVisibility = decorView.systemUiVisibility
    decorView.systemUiVisibility =
        if (decorFits) systemUiVisibility and 0x700.inv() else systemUiVisibility or 0x700
}

/**
 * Shrinks both radii of a packed corner radius by the same amount and never lets either go
 * negative. Example: radii (8, 4) shrunk by 5 give (3, 0).
 */
fun shrinkCornerRadius(amount: Float, cornerRadius: Long): Long {
    return CornerRadiusFactory.create(
        max(0.0f, CornerRadii.x(cornerRadius) - amount),
        max(0.0f, CornerRadii.y(cornerRadius) - amount),
    )
}

/**
 * Skips a field by its declared size. With a long-form header the size int has already been
 * consumed, so the skip counts from just after it.
 */
fun skipUnknownField(parcel: Parcel, header: Int) {
    val size = readSize(parcel, header)
    parcel.setDataPosition(parcel.dataPosition() + size)
}

/** Replays the path commands into [target], keeping its fill type. */
fun toPath(nodes: List<PathCommand>, target: GraphicsPath) {
    // The target must be a PlatformPath; any other GraphicsPath implementation fails this cast
    // with ClassCastException.
    val path = target as PlatformPath
    // The fill type is read before the rewind clears the path and is re-applied right after, as 1
    // for even-odd and 0 for anything else, so replaying commands keeps the caller's fill rule.
    val fillType = path.internalPath.fillType
    val evenOdd = Path.FillType.EVEN_ODD
    val fillTypeValue = if (fillType == evenOdd) 1 else 0
    val internal = path.internalPath
    internal.rewind()
    path.setFillType(fillTypeValue)
    // previous seeds the smooth-curve reflection test. Because current and control points both
    // start at zero, a smooth curve as the first node gets a zero reflection whatever
    // previous.isCurve reports.
    var previous: PathCommand = if (nodes.isEmpty()) {
        CloseCommand.instance
    } else {
        nodes[0]
    }
    // These trackers carry absolute coordinates between commands: the current pen point, the last
    // cubic's second control point, and the start of the current subpath for close.
    var currentY = 0.0f
    var ctrlX = 0.0f
    var ctrlY = 0.0f
    var segmentStartX = 0.0f
    var segmentStartY = 0.0f
    var currentX = 0.0f
    for (index in nodes.indices) {
        val node = nodes[index]
        if (node is CloseCommand) {
            internal.close()
            // Close returns the pen to the subpath start and moves the control point there too, so
            // a following smooth curve reflects about that start point.
            ctrlX = segmentStartX
            currentX = ctrlX
            currentY = segmentStartY
            ctrlY = currentY
        } else if (node is RelativeMove) {
            // Relative move: the new subpath start is the current point plus the delta, and it
            // becomes the current point as well.
            val dx = node.dx
            segmentStartX = currentX + dx
            val dy = node.dy
            segmentStartY = currentY + dy
            internal.rMoveTo(dx, dy)
            currentX = segmentStartX
            currentY = segmentStartY
        } else if (node !is AbsoluteMove) {
            // The negated type checks push absolute moves to the last else branch, absolute
            // verticals to the branch before it, and relative cubics to the else of the curve
            // test.
            if (node is RelativeLine) {
                val dx = node.dx
                val dy = node.dy
                internal.rLineTo(dx, dy)
                currentX += node.dx
                currentY += dy
            } else if (node is AbsoluteLine) {
                // Absolute lines go through the wrapper's lineTo; both coordinates replace the
                // current point.
                val x = node.x
                currentY = node.y
                path.lineTo(x, currentY)
                currentX = node.x
            } else if (node is RelativeHorizontal) {
                // Horizontal and vertical lines change one coordinate and keep the other, matching
                // what the drawn segment does.
                internal.rLineTo(node.dx, 0.0f)
                currentX += node.dx
            } else if (node is AbsoluteHorizontal) {
                path.lineTo(node.x, currentY)
                currentX = node.x
            } else if (node is RelativeVertical) {
                internal.rLineTo(0.0f, node.dy)
                currentY += node.dy
            } else if (node !is AbsoluteVertical) {
                if (node !is RelativeCurve) {
                    // The control point is stored as the absolute second control point so a
                    // following smooth curve can mirror it.
                    if (node is AbsoluteCurve) {
                        internal.cubicTo(node.x1, node.y1, node.x2, node.y2, node.x3, node.y3)
                        ctrlX = node.x2
                        ctrlY = node.y2
                        currentX = node.x3
                        currentY = node.y3
                    } else if (node is RelativeSmoothCurve) {
                        // The first control point is the previous second control point mirrored
                        // about the current point, written relative to the current point. Example:
                        // current (10, 10) and control (6, 8) give (4, 2), which is absolute (14,
                        // 12). After a non-curve command it is (0, 0), the current point itself.
                        val reflectY: Float
                        val reflectX: Float
                        if (previous.isCurve) {
                            reflectY = currentY - ctrlY
                            reflectX = currentX - ctrlX
                        } else {
                            reflectX = 0.0f
                            reflectY = 0.0f
                        }
                        internal.rCubicTo(reflectX, reflectY, node.dx1, node.dy1, node.dx2, node.dy2)
                        // The node's first pair is the cubic's second control point; it is turned
                        // absolute using the pen position before the pen moves, so this line must
                        // stay ahead of the current-point updates.
                        ctrlX = node.dx1 + currentX
                        ctrlY = currentY + node.dy1
                        currentX += node.dx2
                        currentY += node.dy2
                    } else if (node is AbsoluteSmoothCurve) {
                        // currentX and currentY are briefly reused to hold the mirrored control
                        // point, 2 × current − control. Example: current (10, 10) and control (6,
                        // 8) give (14, 12). They are reset to the end point just after the cubic
                        // is drawn.
                        if (previous.isCurve) {
                            val two = 2.toFloat()
                            currentX = currentX * two - ctrlX
                            currentY = two * currentY - ctrlY
                        }
                        internal.cubicTo(currentX, currentY, node.x1, node.y1, node.x2, node.y2)
                        ctrlX = node.x1
                        ctrlY = node.y1
                        currentX = node.x2
                        currentY = node.y2
                    }
                } else {
                    // The second control point is made absolute before the pen advances; swapping
                    // the order would offset it by the segment's own end delta.
                    internal.rCubicTo(node.dx1, node.dy1, node.dx2, node.dy2, node.dx3, node.dy3)
                    ctrlX = node.dx2 + currentX
                    ctrlY = currentY + node.dy2
                    currentX += node.dx3
                    currentY += node.dy3
                }
            } else {
                // Absolute vertical line: keeps the current x and takes the node's y.
                path.lineTo(currentX, node.y)
                currentY = node.y
            }
        } else {
            // Absolute move: starts a new subpath at the given point, which close will later
            // return to.
            segmentStartX = node.x
            segmentStartY = node.y
            internal.moveTo(segmentStartX, segmentStartY)
            currentX = segmentStartX
            currentY = segmentStartY
        }
        // Updated after every node, so each smooth curve tests exactly the command just before it.
        previous = node
    }
}

/**
 * Turns a loosely typed widget install record into a WidgetInstall, and returns null when the site
 * key is missing or blank. Every other field degrades to null or empty instead of failing. Domains
 * are de-duplicated while keeping the order they first appear in.
 */
fun WidgetInstallDto.toWidgetInstall(): WidgetInstall? {
    // The site key is the only required field; whitespace alone counts as missing.
    val key = siteKey?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val label = name?.trim()?.takeIf { it.isNotEmpty() }
    val link = url?.trim()?.takeIf { it.startsWith("https://", true) || it.startsWith("http://", true) }
    // An array or object in the verified field is not a JsonPrimitive, so it yields a null flag.
    val primitive = verified as? JsonPrimitive
    // Accepts JSON booleans, numbers and the usual yes/no strings.
    val verifiedFlag: Boolean? = if (primitive != null && primitive !is JsonNull) {
        // Non-string primitives try boolean first, then whole numbers, where any non-zero value
        // means true. Example: 2 gives true and 0 gives false, while 0.5 fits neither and gives
        // null.
        if (!primitive.isString) {
            primitive.booleanOrNull ?: primitive.longOrNull?.let { it != 0L }
        } else {
            // Strings are trimmed and lower-cased first. Example: " Yes " gives true, and "maybe"
            // gives null.
            when (primitive.content.trim().lowercase(Locale.ROOT)) {
                "0" -> false
                "1" -> true
                "no" -> false
                "yes" -> true
                "true" -> true
                "false" -> false
                else -> null
            }
        }
    } else {
        null
    }
    // When domains is absent, JSON null, or an object, the list stays empty.
    var values: Iterable<String> = emptyList()
    val raw = domains
    if (raw != null && raw != JsonNull) {
        if (raw is JsonArray) {
            // Array elements that are JSON null or non-primitive are dropped; numbers keep their
            // text content.
            values = raw.mapNotNull { element ->
                (element as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
            }
        } else if (raw is JsonPrimitive) {
            // A single string is split on commas and newlines. Example: "a, b\na" gives ["a", "
            // b", "a"], which the steps below turn into ["a", "b"].
            values = raw.content.split(',', '\n')
        }
    }
    val trimmed = values.map { it.trim() }
    val nonEmpty = trimmed.filter { it.isNotEmpty() }
    // LinkedHashSet drops repeats while keeping the first occurrence of each domain in its
    // original place.
    val unique = LinkedHashSet(nonEmpty).toList()
    return WidgetInstall(key, label, link, verifiedFlag, unique)
}

/**
 * Reads the object header, checks its marker, and returns the end offset of the object body for
 * ensureAtEnd. Example: body starting at 8 with size 40 in a 100-byte parcel gives end 48.
 */
fun validateObjectHeader(parcel: Parcel): Int {
    val header = parcel.readInt()
    val size = readSize(parcel, header)
    // Taken after readSize, so the long-form size int is not counted as part of the body.
    val dataPosition = parcel.dataPosition()
    // The low half of an object header is the fixed marker 0x4f45.
    if (header.toChar() != '\u4f45') {
        throw ParcelParseException("Expected object header. Got 0x" + Integer.toHexString(header), parcel)
    }
    val end = size + dataPosition
    // end < dataPosition catches an int sum that wrapped to a negative value, or a negative size
    // from the long form. end beyond dataSize catches a size that runs past the parcel.
    if (end < dataPosition || end > parcel.dataSize()) {
        throw ParcelParseException(
            StringOutlines.rangeMessage(dataPosition, end, "Size read is invalid start=", " end="),
            parcel,
        )
    }
    return end
}

/**
 * Reads the field size and throws ParcelParseException unless it equals expected. The message
 * carries both values and the actual size in hex, so a field header of another type fails loudly.
 */
fun ensureSize(parcel: Parcel, header: Int, expected: Int) {
    val size = readSize(parcel, header)
    if (size != expected) {
        val hex = Integer.toHexString(size)
        val message = C0_2.o(
            StringBuilder("Expected size ").append(expected).append(" got ").append(size).append(" (0x"),
            hex,
            ")",
        )
        throw ParcelParseException(message, parcel)
    }
}

/**
 * Draws a count inside a centered box and caps the shown text at "9+". Example: 12 shows "9+", 9
 * shows "9", and zero or negative counts print as their own digits.
 */
fun CountBadge(count: Int, changed: Int, composer: Composer) {
    composer.startRestartGroup(-510524760)
    // The count's two-bit slot holds 4 when it changed and 2 when it did not, merged with the
    // caller's flags. Masking with 3 and getting 2 means the "same" bit is set and bit 0 is clear;
    // only then, while the composer is skipping, is the body skipped.
    if ((((if (composer.changed(count)) 4 else 2) or changed) and 3) == 2 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val fillSize = c_2.b
        val boxPolicy = Boxes.boxMeasurePolicy(Alignments.center, false)
        val keyHash = composer.compoundKeyHash
        val locals = composer.currentCompositionLocalMap
        val materialized = ModifierMaterializer.materialize(composer, fillSize)
        val factory = NodeSetters.constructor
        // The usual node pattern used throughout this file: create a node on first insertion,
        // reuse the existing one otherwise, then set measure policy, locals, key hash and
        // modifier. The key-hash update runs only when inserting or when the remembered value
        // differs.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, NodeSetters.setMeasurePolicy, boxPolicy)
        RuntimeHelpers.set(composer, NodeSetters.setCompositionLocalMap, locals)
        val setKeyHash = NodeSetters.setCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            C0_2.t(keyHash, composer, keyHash, setKeyHash)
        }
        RuntimeHelpers.set(composer, NodeSetters.setModifier, materialized)
        // The label is computed on every full pass, so any count change reaches the text even
        // though the box node is reused.
        val label = if (count > 9) "9+" else count.toString()
        val style = (composer.consume(TypographyLocals.localTypography) as Typography).labelSmall
        val weight = FontWeights.extraBold
        Texts.text(
            label, null, (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onPrimary, 0L, weight,
            0L, null, 0L, 0, false, 0, 0, style, composer, 196608, 0, 65498,
        )
        // end(true) closes the node group opened by startReusableNode; it must pair with it or the
        // group structure breaks.
        composer.end(true)
    }
    // A null scope means nothing read during this pass can trigger a restart; otherwise the block
    // keeps count and changed so the badge can be recomposed alone.
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = CountBadgeRestart(count, changed)
    }
}

/**
 * Draws a reply quote as a short colored bar next to a column with the sender label and a text
 * preview. Error styling wins over own-message styling. Error quotes use onErrorContainer
 * throughout; own quotes use onPrimary with the preview at 85% alpha; all others use primary for
 * bar and name and onSurfaceVariant for the preview.
 */
fun ReplyQuote(
    reply: MessageReplyTo,
    isMine: Boolean,
    isError: Boolean,
    agentName: String?,
    composer: Composer,
    changed: Int,
) {
    composer.startRestartGroup(-1406080862)
    // Four slots are checked. Mask 0x493 keeps bit 0 and the "same" bit of each slot, and 1170
    // (0x492) means all four report same with bit 0 clear.
    if (((changed or (if (composer.changed(reply)) 4 else 2) or (if (composer.changed(isMine)) 32 else 16) or
            (if (composer.changed(isError)) 256 else 128) or (if (composer.changed(agentName)) 2048 else 1024)) and 0x493)
        == 1170 && composer.skipping
    ) {
        composer.skipToGroupEnd()
    } else {
        val barColor: Long
        if (isError) {
            // Each color branch sits in its own replace group with a distinct key, so switching
            // between error, own and other quotes replaces that group instead of misreading the
            // previous branch's slots.
            composer.startReplaceGroup(1899375963)
            barColor = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onErrorContainer
            composer.end(false)
        } else if (isMine) {
            composer.startReplaceGroup(1899378004)
            barColor = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onPrimary
            composer.end(false)
        } else {
            composer.startReplaceGroup(1899379666)
            barColor = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).primary
            composer.end(false)
        }
        val nameColor: Long
        if (isError) {
            composer.startReplaceGroup(1899382267)
            nameColor = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onErrorContainer
            composer.end(false)
        } else if (isMine) {
            composer.startReplaceGroup(1899384308)
            nameColor = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onPrimary
            composer.end(false)
        } else {
            composer.startReplaceGroup(1899385970)
            nameColor = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).primary
            composer.end(false)
        }
        val previewColor: Long
        if (isError) {
            composer.startReplaceGroup(1899389085)
            previewColor = Colors.copyAlpha(
                0.8f,
                (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onErrorContainer,
            )
            composer.end(false)
        } else if (isMine) {
            composer.startReplaceGroup(1899391518)
            previewColor = Colors.copyAlpha(
                0.85f,
                (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onPrimary,
            )
            composer.end(false)
        } else {
            composer.startReplaceGroup(1899393499)
            previewColor = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onSurfaceVariant
            composer.end(false)
        }
        val rowModifier = c_2.m(EmptyModifier.instance, 240f)
        // A horizontal row spaced by 8 with top alignment; the bar and the text column are its two
        // children.
        val rowPolicy = Rows.rowMeasurePolicy(SpacedArrangement(8f), Alignments.top, composer, 6)
        val rowKeyHash = composer.compoundKeyHash
        val rowLocals = composer.currentCompositionLocalMap
        val rowMaterialized = ModifierMaterializer.materialize(composer, rowModifier)
        val factory = NodeSetters.constructor
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        val setMeasurePolicy = NodeSetters.setMeasurePolicy
        RuntimeHelpers.set(composer, setMeasurePolicy, rowPolicy)
        val setLocals = NodeSetters.setCompositionLocalMap
        RuntimeHelpers.set(composer, setLocals, rowLocals)
        val setKeyHash = NodeSetters.setCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
            C0_2.t(rowKeyHash, composer, rowKeyHash, setKeyHash)
        }
        val setModifier = NodeSetters.setModifier
        RuntimeHelpers.set(composer, setModifier, rowMaterialized)
        // The bar is a surface filled with barColor and drawn with the shared
        // ChatSingletons.quoteBarContent.
        Surfaces.surface(
            c_2.c(c_2.l(3f), 36f), null, barColor, 0L, 0.0f, 0.0f, ChatSingletons.quoteBarContent,
            composer, 12582918, 122,
        )
        if (!(1.0f > 0.0f)) {
            throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
        }
        // Weight 1 with fill false lets the text column take the width left after the bar, without
        // forcing it to fill that width.
        val weight = LayoutWeightElement(1.0f, false)
        val columnPolicy = Columns.columnMeasurePolicy(Arrangements.top, Alignments.start, composer, 0)
        val columnKeyHash = composer.compoundKeyHash
        val columnLocals = composer.currentCompositionLocalMap
        val columnMaterialized = ModifierMaterializer.materialize(composer, weight)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, setMeasurePolicy, columnPolicy)
        RuntimeHelpers.set(composer, setLocals, columnLocals)
        if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
            C0_2.t(columnKeyHash, composer, columnKeyHash, setKeyHash)
        }
        RuntimeHelpers.set(composer, setModifier, columnMaterialized)
        // The sender label comes from DisplayText using the quoted sender and agentName. The
        // preview is given hasAttachment so it can stand in for attachment-only quotes.
        val senderLabel = DisplayText.senderLabel(reply.sender, agentName)
        val typographyLocal = TypographyLocals.localTypography
        val nameStyle = (composer.consume(typographyLocal) as Typography).labelSmall
        Texts.text(
            senderLabel, null, nameColor, 0L, FontWeights.bold, 0L, null, 0L, 2, false, 1, 0, nameStyle,
            composer, 196608, 3120, 55258,
        )
        Texts.text(
            DisplayText.replyPreview(reply.text, reply.hasAttachment), null, previewColor, 0L, null, 0L, null, 0L,
            2, false, 2, 0, (composer.consume(typographyLocal) as Typography).bodySmall, composer, 0, 3120, 55290,
        )
        // The first end closes the text column and the second closes the row, in reverse order of
        // opening.
        composer.end(true)
        composer.end(true)
    }
    // The restart block keeps all four arguments and the original changed flags.
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = ReplyQuoteRestart(reply, isMine, isError, agentName, changed)
    }
}

/**
 * Shows canned macros in a modal bottom sheet with a search query kept in remembered state. The
 * filtered list is cached and rebuilt only when the query text or the macros list changes. The
 * sheet content gets the full list, the filtered list and the query state, so the search field can
 * change what is shown.
 */
fun MacroSheet(
    macros: List<CannedMacro>,
    loading: Boolean,
    error: String?,
    draft: String,
    onDismiss: () -> Unit,
    onSelect: (CannedMacro) -> Unit,
    onRefresh: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    composer.startRestartGroup(860492478)
    var dirty: Int
    // Each slot is compared only when the caller left it blank (both bits 0); a caller that
    // already knows the state supplies it through changed and no comparison is made.
    if ((changed and 6) == 0) {
        dirty = (if (composer.changedInstance(macros)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changed(loading)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changed(error)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changed(draft)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onDismiss)) 16384 else 8192)
    }
    if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (composer.changedInstance(onSelect)) 131072 else 65536)
    }
    val dirtyAll = if ((0x180000 and changed) == 0) {
        dirty or (if (composer.changedInstance(onRefresh)) 1048576 else 524288)
    } else {
        dirty
    }
    // Mask 0x92493 reads bit 0 and the "same" bit of all seven slots; 599186 (0x92492) means every
    // argument is unchanged.
    if ((0x92493 and dirtyAll) == 599186 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val sheetState = BottomSheets.rememberSheetState(6, 2, composer)
        composer.startReplaceGroup(-1459478504)
        // The query is seeded once, on first composition; later draft changes do not reset it.
        // Example: draft " /ref" starts the query at "/ref", while draft "hello" starts it empty.
        var queryHolder = composer.rememberedValue()
        val empty = ComposerConstants.empty
        if (queryHolder === empty) {
            // A draft that starts with "/" seeds the macro search.
            val trimmed = draft.trim()
            val initial = if (trimmed.startsWith("/", false)) trimmed else null
            queryHolder = RuntimeHelpers.mutableStateOf(initial ?: "", SentinelValue.structuralPolicy)
            composer.updateRememberedValue(queryHolder)
        }
        val query = queryHolder as MutableState<String>
        composer.end(false)
        val currentQuery = query.value
        composer.startReplaceGroup(-1459474444)
        val macrosChanged = composer.changed(macros)
        // Kotlin's `or` on Booleans does not short-circuit, so both changed checks run on every
        // pass and the composer sees the same sequence of checks each time.
        val filterChanged = composer.changed(currentQuery) or macrosChanged
        var filtered = composer.rememberedValue()
        if (filterChanged || filtered === empty) {
            val needle = query.value.trim()
            // A blank or whitespace-only query shows the list unchanged, as the same instance.
            if (needle.isEmpty()) {
                filtered = macros
            } else {
                val matches = ArrayList<CannedMacro>()
                for (macro in macros) {
                    // A macro matches when the needle occurs, ignoring case, in its title, its
                    // shortcut when present, or its body. Example: needle "ref" matches title
                    // "Refund" before the other fields are checked.
                    if (!macro.title.contains(needle, true)) {
                        val shortcut = macro.shortcut
                        if ((shortcut == null || !shortcut.contains(needle, true)) && !macro.body.contains(needle, true)) {
                            continue
                        }
                    }
                    matches.add(macro)
                }
                filtered = matches
            }
            composer.updateRememberedValue(filtered)
        }
        val visibleMacros = filtered as List<CannedMacro>
        composer.end(false)
        // (dirtyAll shr 12) and 0xe moves onDismiss's slot (0x6000) down to the first position,
        // matching its place as the sheet's first argument.
        BottomSheets.modalBottomSheet(
            onDismiss, null, sheetState, 0.0f, null,
            (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).surface, 0L, 0.0f, 0L, null, null,
            null,
            ComposableLambdas.rememberComposableLambda(
                176055297,
                MacroSheetContent(macros, loading, error, onRefresh, visibleMacros, onSelect, query),
                composer,
            ),
            composer, (dirtyAll shr 12) and 0xe,
        )
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = MacroSheetRestart(macros, loading, error, draft, onDismiss, onSelect, onRefresh, changed)
    }
}

/**
 * Wraps the composer bar in a raised surface and passes every flag and callback to
 * ComposerBarContent. Every slot here is compared on each pass regardless of the caller's bits, so
 * the caller's flags only add to the result.
 */
fun ComposerBar(
    draft: String,
    canSend: Boolean,
    isSending: Boolean,
    inputDisabled: Boolean,
    isUploading: Boolean,
    showMacros: Boolean,
    cameraAvailable: Boolean,
    replyingTo: ChatMessage?,
    agentName: String?,
    onClearReply: () -> Unit,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    onOpenMacros: () -> Unit,
    onAttach: () -> Unit,
    onPickImage: () -> Unit,
    onPickFile: () -> Unit,
    onTakePhoto: () -> Unit,
    onReopen: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    composer.startRestartGroup(1493452833)
    val dirty = changed or (if (composer.changed(draft)) 4 else 2) or (if (composer.changed(canSend)) 32 else 16) or
        (if (composer.changed(isSending)) 256 else 128) or (if (composer.changed(inputDisabled)) 2048 else 1024) or
        (if (composer.changed(isUploading)) 16384 else 8192) or (if (composer.changed(showMacros)) 131072 else 65536)
    val dirtyWithCamera = dirty or (if (composer.changed(cameraAvailable)) 1048576 else 524288)
    // The first dirty word covers the ten leading parameters. Its mask 0x12492493 with expected
    // 306783378 (0x12492492) requires each of those slots to report same and bit 0 to be clear.
    val dirtyAll = dirtyWithCamera or (if (composer.changedInstance(replyingTo)) 8388608 else 4194304) or
        (if (composer.changed(agentName)) 67108864 else 33554432) or
        (if (composer.changedInstance(onClearReply)) 536870912 else 268435456)
    // The second word covers the callbacks. It starts at 0x6180, which puts both bits in the
    // onOpenMacros and onPickImage slots; the skip mask reads that as unchanged, so those two
    // lambdas never prevent skipping.
    val dirty1 = 0x6180 or (if (composer.changedInstance(onDraftChange)) 4 else 2) or
        (if (composer.changedInstance(onSend)) 32 else 16) or (if (composer.changedInstance(onAttach)) 2048 else 1024) or
        (if (!composer.changedInstance(onPickFile)) 65536 else 131072) or
        (if (composer.changedInstance(onTakePhoto)) 1048576 else 524288) or
        (if (composer.changedInstance(onReopen)) 8388608 else 4194304)
    if ((dirtyAll and 0x12492493) == 306783378 && (dirty1 and 0x492493) == 4793490 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        // The bar sits on surfaceContainerHigh with the two elevation values 2 and 6; the content
        // lambda is remembered under a fixed key so its identity is kept across passes.
        Surfaces.surface(
            null, null, (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).surfaceContainerHigh,
            0L, 2f, 6f,
            ComposableLambdas.rememberComposableLambda(
                -733297220,
                ComposerBarContent(
                    replyingTo, agentName, onClearReply, draft, onDraftChange, onOpenMacros, inputDisabled,
                    showMacros, canSend, onSend, onAttach, isSending, isUploading, onPickImage, onPickFile,
                    cameraAvailable, onTakePhoto, onReopen,
                ),
                composer,
            ),
            composer, 12804096, 75,
        )
    }
    // The restart block keeps every argument and the original changed flags.
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = ComposerBarRestart(
            draft, canSend, isSending, inputDisabled, isUploading, showMacros, cameraAvailable, replyingTo,
            agentName, onClearReply, onDraftChange, onSend, onOpenMacros, onAttach, onPickImage, onPickFile,
            onTakePhoto, onReopen, changed,
        )
    }
}

/**
 * Resolves a ChatViewModel when none is supplied and collects its state. It registers three result
 * launchers, for files, camera and media, remembers the view model's methods as callbacks, and
 * passes everything to ChatScreen. Every remembered callback is keyed on the view model instance,
 * so a different instance rebuilds them all.
 */
fun ChatRoute(onBack: () -> Unit, viewModel: ChatViewModel?, composer: Composer, changed: Int) {
    composer.startRestartGroup(341277722)
    // The viewModel slot is forced to "same" (0x10) and never compared; only onBack and bit 0
    // decide skipping, through mask 0x13 and expected 18.
    val dirty = changed or (if (composer.changedInstance(onBack)) 4 else 2) or 0x10
    var chatViewModel = viewModel
    if ((dirty and 0x13) == 18 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        // Defaults are resolved inside startDefaults and endDefaults. With bit 0 of changed set
        // and the defaults still valid, the earlier default is kept and the passed viewModel is
        // used as it stands.
        composer.startDefaults()
        val dirtyAfterDefaults: Int
        if ((changed and 1) != 0 && !composer.defaultsInvalid) {
            composer.skipToGroupEnd()
            dirtyAfterDefaults = dirty and 0x70.inv()
        } else {
            composer.startReplaceableGroup(1890788296)
            // Without an owner in composition no view model can be created, so the route fails at
            // once with IllegalStateException.
            val owner = ViewModelOwnerLocals.current(composer)
                ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
            val factory = ComposeBridges.viewModelFactory(owner, composer)
            composer.startReplaceableGroup(1729797275)
            // Owners that supply default creation extras hand them to the factory; all others get
            // CreationExtras.Empty.
            val extras = if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
            val created = ComposeHelpers.viewModel(ChatViewModel::class.java, owner, factory, extras, composer)
            composer.end(false)
            composer.end(false)
            chatViewModel = created as ChatViewModel
            // Clearing 0x70 drops the viewModel slot once the default has been settled, leaving
            // only the onBack bits for the screen call.
            dirtyAfterDefaults = dirty and 0x70.inv()
        }
        composer.endDefaults()
        val vm = chatViewModel as ChatViewModel
        val uiState = ComposeBridges.collectAsState(vm.state, composer)
        val context = composer.consume(LocalContext) as Context
        composer.startReplaceGroup(1750436747)
        var pending = composer.rememberedValue()
        val empty = ComposerConstants.empty
        // pendingPhoto starts as null. The same state object is handed to the camera result
        // callback and to the take-photo action, so both work on one shared value across the
        // launch.
        if (pending === empty) {
            pending = RuntimeHelpers.mutableStateOf(null, SentinelValue.structuralPolicy)
            composer.updateRememberedValue(pending)
        }
        val pendingPhoto = pending as MutableState<*>
        composer.end(false)
        val filesContract = a0_2(2)
        composer.startReplaceGroup(1750441689)
        // Each result callback is rebuilt when the view model instance changes and reused
        // otherwise, which keeps the launcher registration stable.
        val filesChanged = composer.changedInstance(vm)
        var filesCallback = composer.rememberedValue()
        if (filesChanged || filesCallback === empty) {
            filesCallback = ChatResultCallback(vm, 0)
            composer.updateRememberedValue(filesCallback)
        }
        val onFilesResult = filesCallback as (Any?) -> Unit
        composer.end(false)
        val filesLauncher = ComposeHelpers.rememberLauncher(filesContract, onFilesResult, composer, 0)
        val cameraContract = a0_2(6)
        composer.startReplaceGroup(1750446962)
        val cameraChanged = composer.changedInstance(vm)
        var cameraCallback = composer.rememberedValue()
        if (cameraChanged || cameraCallback === empty) {
            cameraCallback = StateCallback(1, vm, pendingPhoto)
            composer.updateRememberedValue(cameraCallback)
        }
        val onCameraResult = cameraCallback as (Any?) -> Unit
        composer.end(false)
        val cameraLauncher = ComposeHelpers.rememberLauncher(cameraContract, onCameraResult, composer, 0)
        val mediaContract = a0_2(1)
        composer.startReplaceGroup(1750453112)
        val mediaChanged = composer.changedInstance(vm)
        var mediaCallback = composer.rememberedValue()
        if (mediaChanged || mediaCallback === empty) {
            mediaCallback = ChatResultCallback(vm, 1)
            composer.updateRememberedValue(mediaCallback)
        }
        val onMediaResult = mediaCallback as (Any?) -> Unit
        composer.end(false)
        val mediaLauncher = ComposeHelpers.rememberLauncher(mediaContract, onMediaResult, composer, 0)
        composer.startReplaceGroup(1750455495)
        var cameraFlag = composer.rememberedValue()
        if (cameraFlag === empty) {
            // The camera feature is queried once and remembered; it is not re-checked on later
            // passes.
            cameraFlag = context.packageManager.hasSystemFeature("android.hardware.camera.any")
            composer.updateRememberedValue(cameraFlag)
        }
        val hasCamera = cameraFlag as Boolean
        composer.end(false)
        val state = uiState.value as ChatUiState
        composer.startReplaceGroup(1750462230)
        val draftChanged = composer.changedInstance(vm)
        var draftRef = composer.rememberedValue()
        if (draftChanged || draftRef === empty) {
            // Method references are remembered so the same instance reaches ChatScreen on each
            // pass. Its changedInstance checks then stay false unless the view model itself
            // changes.
            val reference = vm::onDraft
            composer.updateRememberedValue(reference)
            draftRef = reference
        }
        val onDraftRef = draftRef as KFunction<*>
        composer.end(false)
        composer.startReplaceGroup(1750463411)
        val sendChanged = composer.changedInstance(vm)
        var sendRef = composer.rememberedValue()
        if (sendChanged || sendRef === empty) {
            val reference = vm::send
            composer.updateRememberedValue(reference)
            sendRef = reference
        }
        val onSendRef = sendRef as KFunction<*>
        composer.end(false)
        composer.startReplaceGroup(1750464664)
        val olderChanged = composer.changedInstance(vm)
        var olderRef = composer.rememberedValue()
        if (olderChanged || olderRef === empty) {
            val reference = vm::loadOlder
            composer.updateRememberedValue(reference)
            olderRef = reference
        }
        val onLoadOlderRef = olderRef as KFunction<*>
        composer.end(false)
        composer.startReplaceGroup(1750465944)
        val closeChanged = composer.changedInstance(vm)
        var closeRef = composer.rememberedValue()
        if (closeChanged || closeRef === empty) {
            val reference = vm::closeChat
            composer.updateRememberedValue(reference)
            closeRef = reference
        }
        val onCloseRef = closeRef as KFunction<*>
        composer.end(false)
        composer.startReplaceGroup(1750467257)
        val reopenChanged = composer.changedInstance(vm)
        var reopenRef = composer.rememberedValue()
        if (reopenChanged || reopenRef === empty) {
            val reference = vm::reopenChat
            composer.updateRememberedValue(reference)
            reopenRef = reference
        }
        val onReopenRef = reopenRef as KFunction<*>
        composer.end(false)
        composer.startReplaceGroup(1750468571)
        val blockChanged = composer.changedInstance(vm)
        var blockRef = composer.rememberedValue()
        if (blockChanged || blockRef === empty) {
            val reference = vm::blockVisitor
            composer.updateRememberedValue(reference)
            blockRef = reference
        }
        val onBlockRef = blockRef as KFunction<*>
        composer.end(false)
        composer.startReplaceGroup(1750470013)
        val unblockChanged = composer.changedInstance(vm)
        var unblockRef = composer.rememberedValue()
        if (unblockChanged || unblockRef === empty) {
            val reference = vm::unblockVisitor
            composer.updateRememberedValue(reference)
            unblockRef = reference
        }
        val onUnblockRef = unblockRef as KFunction<*>
        composer.end(false)
        composer.startReplaceGroup(1750471450)
        val macroChanged = composer.changedInstance(vm)
        var macroRef = composer.rememberedValue()
        if (macroChanged || macroRef === empty) {
            val reference = vm::insertMacro
            composer.updateRememberedValue(reference)
            macroRef = reference
        }
        val onMacroRef = macroRef as KFunction<*>
        composer.end(false)
        composer.startReplaceGroup(1750472997)
        val refreshChanged = composer.changedInstance(vm)
        var refreshRef = composer.rememberedValue()
        if (refreshChanged || refreshRef === empty) {
            val reference = vm::refreshCannedResponses
            composer.updateRememberedValue(reference)
            refreshRef = reference
        }
        val onRefreshRef = refreshRef as KFunction<*>
        composer.end(false)
        composer.startReplaceGroup(1750475041)
        val photoChanged = composer.changedInstance(vm)
        var photoRef = composer.rememberedValue()
        if (photoChanged || photoRef === empty) {
            val reference = vm::onPhotoUnavailable
            composer.updateRememberedValue(reference)
            photoRef = reference
        }
        val onPhotoUnavailableRef = photoRef as KFunction<*>
        composer.end(false)
        composer.startReplaceGroup(1750490070)
        val replyChanged = composer.changedInstance(vm)
        var replyRef = composer.rememberedValue()
        if (replyChanged || replyRef === empty) {
            val reference = vm::replyTo
            composer.updateRememberedValue(reference)
            replyRef = reference
        }
        val onReplyRef = replyRef as KFunction<*>
        composer.end(false)
        composer.startReplaceGroup(1750491449)
        val clearChanged = composer.changedInstance(vm)
        var clearRef = composer.rememberedValue()
        if (clearChanged || clearRef === empty) {
            val reference = vm::clearReply
            composer.updateRememberedValue(reference)
            clearRef = reference
        }
        val onClearReplyRef = clearRef as KFunction<*>
        composer.end(false)
        // The remembered KFunction references are cast to the plain function types that ChatScreen
        // expects; the casts succeed because each reference matches that shape.
        val onDraft = onDraftRef as (String) -> Unit
        val onSend = onSendRef as () -> Unit
        val onLoadOlder = onLoadOlderRef as () -> Unit
        val onClose = onCloseRef as () -> Unit
        val onReopen = onReopenRef as () -> Unit
        val onMacro = onMacroRef as (CannedMacro) -> Unit
        val onRefreshMacros = onRefreshRef as () -> Unit
        val onBlock = onBlockRef as () -> Unit
        val onUnblock = onUnblockRef as () -> Unit
        val onPhotoUnavailable = onPhotoUnavailableRef as () -> Unit
        composer.startReplaceGroup(1750476856)
        val filesLauncherChanged = composer.changedInstance(filesLauncher)
        var pickFileAction = composer.rememberedValue()
        if (filesLauncherChanged || pickFileAction === empty) {
            pickFileAction = LaunchAction(filesLauncher, 0)
            composer.updateRememberedValue(pickFileAction)
        }
        val onPickFile = pickFileAction as () -> Unit
        composer.end(false)
        composer.startReplaceGroup(1750482354)
        // The take-photo action depends on both the context and the camera launcher, so either
        // changing rebuilds it.
        val cameraActionChanged = composer.changedInstance(context) or composer.changedInstance(cameraLauncher)
        var takePhotoAction = composer.rememberedValue()
        if (cameraActionChanged || takePhotoAction === empty) {
            takePhotoAction = CameraAction(context, cameraLauncher, pendingPhoto, 0)
            composer.updateRememberedValue(takePhotoAction)
        }
        val onTakePhoto = takePhotoAction as () -> Unit
        composer.end(false)
        composer.startReplaceGroup(1750487676)
        val mediaLauncherChanged = composer.changedInstance(mediaLauncher)
        var pickMediaAction = composer.rememberedValue()
        if (mediaLauncherChanged || pickMediaAction === empty) {
            pickMediaAction = LaunchAction(mediaLauncher, 1)
            composer.updateRememberedValue(pickMediaAction)
        }
        val onPickMedia = pickMediaAction as () -> Unit
        composer.end(false)
        // (dirtyAfterDefaults shl 3) and 0x70 moves onBack from the first slot to the second,
        // which is its place in ChatScreen. 12582912 (0xC00000) fills the cameraAvailable slot, so
        // ChatScreen takes that flag as unchanged without comparing it. Defaults 0 means every
        // argument is supplied.
        ChatScreen(
            state, onBack, onDraft, onSend, onLoadOlder, onClose, onReopen, onMacro, onRefreshMacros, onBlock,
            onUnblock, onPhotoUnavailable, onPickFile, onTakePhoto, onPickMedia, onReplyRef as (ChatMessage) -> Unit,
            onClearReplyRef as () -> Unit, hasCamera, composer, (dirtyAfterDefaults shl 3) and 0x70, 12582912, 0,
        )
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        // The restart block keeps onBack, the changed flags and the resolved view model.
        scope.block = ScreenRestart(onBack, changed, 2, chatViewModel)
    }
}

/**
 * Builds the whole chat screen. It first substitutes remembered defaults for any parameters
 * flagged in defaults. It then remembers the list state, snackbar host, coroutine scope and three
 * menu flags, and derives the visitor page display and the list items. Finally it launches the
 * scroll effect keyed by the scroll target and lays out a scaffold with top bar and content, plus
 * the macro sheet while it is open and input is allowed.
 */
fun ChatScreen(
    state: ChatUiState,
    onBack: () -> Unit,
    onDraft: (String) -> Unit,
    onSend: () -> Unit,
    onLoadOlder: () -> Unit,
    onClose: () -> Unit,
    onReopen: () -> Unit,
    onMacro: (CannedMacro) -> Unit,
    onRefreshMacros: () -> Unit,
    onBlock: () -> Unit,
    onUnblock: () -> Unit,
    onPhotoUnavailable: () -> Unit,
    onPickFile: () -> Unit,
    onTakePhoto: () -> Unit,
    onPickMedia: () -> Unit,
    onReply: (ChatMessage) -> Unit,
    onClearReply: () -> Unit,
    cameraAvailable: Boolean,
    composer: Composer,
    changed: Int,
    changed1: Int,
    defaults: Int,
) {
    composer.startRestartGroup(-1859912993)
    var dirty: Int
    // Parameters 0 to 9 use the first dirty word. Each slot is compared only when the caller left
    // it blank.
    if ((changed and 6) == 0) {
        dirty = (if (composer.changedInstance(state)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changedInstance(onBack)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changedInstance(onDraft)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changedInstance(onSend)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onLoadOlder)) 16384 else 8192)
    }
    if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onClose)) 131072 else 65536)
    }
    if ((changed and 0x180000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onReopen)) 1048576 else 524288)
    }
    if ((changed and 0xc00000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onMacro)) 8388608 else 4194304)
    }
    // Bit 0x100 of defaults marks onRefreshMacros as defaulted. Its slot is then filled with both
    // bits (0x6000000), which the skip mask reads as unchanged, and a remembered default is
    // substituted below.
    val refreshDefault = defaults and 0x100
    var refreshMacros = onRefreshMacros
    if (refreshDefault != 0) {
        dirty = dirty or 0x6000000
    } else if ((changed and 0x6000000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onRefreshMacros)) 67108864 else 33554432)
    }
    val blockDefault = defaults and 0x200
    var block = onBlock
    if (blockDefault != 0) {
        dirty = dirty or 0x30000000
    } else if ((changed and 0x30000000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onBlock)) 536870912 else 268435456)
    }
    // Parameters 10 and up use a second word, dirty1, built from changed1 and checked with mask
    // 0x492493 and expected 0x492492.
    val unblockDefault = defaults and 0x400
    var dirty1: Int
    var unblock = onUnblock
    if (unblockDefault != 0) {
        dirty1 = changed1 or 6
    } else {
        dirty1 = changed1 or (if (composer.changedInstance(onUnblock)) 4 else 2)
    }
    val photoDefault = defaults and 0x800
    if (photoDefault != 0) {
        dirty1 = dirty1 or 0x30
    } else {
        // The negated test gives the same encoding as the other slots: 16 when unchanged and 32
        // when changed.
        dirty1 = dirty1 or (if (!composer.changedInstance(onPhotoUnavailable)) 16 else 32)
    }
    val pickFileDefault = defaults and 0x1000
    if (pickFileDefault != 0) {
        dirty1 = dirty1 or 0x180
    } else {
        dirty1 = dirty1 or (if (!composer.changedInstance(onPickFile)) 128 else 256)
    }
    val takePhotoDefault = defaults and 0x2000
    if (takePhotoDefault != 0) {
        dirty1 = dirty1 or 0xc00
    } else {
        dirty1 = dirty1 or (if (!composer.changedInstance(onTakePhoto)) 1024 else 2048)
    }
    val pickMediaDefault = defaults and 0x4000
    if (pickMediaDefault != 0) {
        dirty1 = dirty1 or 0x6000
    } else {
        dirty1 = dirty1 or (if (!composer.changedInstance(onPickMedia)) 8192 else 16384)
    }
    val replyDefault = defaults and 0x8000
    if (replyDefault != 0) {
        dirty1 = dirty1 or 0x30000
    } else {
        dirty1 = dirty1 or (if (composer.changedInstance(onReply)) 131072 else 65536)
    }
    val clearReplyDefault = defaults and 0x10000
    if (clearReplyDefault != 0) {
        dirty1 = dirty1 or 0x180000
    } else {
        dirty1 = dirty1 or (if (composer.changedInstance(onClearReply)) 1048576 else 524288)
    }
    // A defaulted cameraAvailable is treated as unchanged and becomes false below.
    val cameraDefault = defaults and 0x20000
    if (cameraDefault != 0) {
        dirty1 = dirty1 or 0xc00000
    } else if ((changed1 and 0xc00000) == 0) {
        dirty1 = dirty1 or (if (composer.changed(cameraAvailable)) 8388608 else 4194304)
    }
    var hasCamera = cameraAvailable
    var pickFile: () -> Unit
    var reply: (ChatMessage) -> Unit
    var clearReply: () -> Unit
    var photoUnavailable: () -> Unit
    var takePhoto: () -> Unit
    var pickMedia: () -> Unit
    // Both words must report every slot unchanged with bit 0 clear; otherwise the full body runs.
    if ((dirty and 0x12492493) == 306783378 && (dirty1 and 0x492493) == 4793490 && composer.skipping) {
        composer.skipToGroupEnd()
        // On a skip the passed callbacks are kept as they are, so the restart block at the end
        // still has values for them.
        pickFile = onPickFile
        reply = onReply
        clearReply = onClearReply
        photoUnavailable = onPhotoUnavailable
        takePhoto = onTakePhoto
        pickMedia = onPickMedia
    } else {
        val empty = ComposerConstants.empty
        // Each defaulted callback gets its own replace group and is created once as a remembered
        // instance; on later passes the same instance is reused, so it never counts as changed.
        if (refreshDefault != 0) {
            composer.startReplaceGroup(-1994135149)
            var action = composer.rememberedValue()
            if (action === empty) {
                action = NoOpAction(8)
                composer.updateRememberedValue(action)
            }
            refreshMacros = action as () -> Unit
            composer.end(false)
        }
        if (blockDefault != 0) {
            composer.startReplaceGroup(-1994134189)
            var action = composer.rememberedValue()
            if (action === empty) {
                action = NoOpAction(8)
                composer.updateRememberedValue(action)
            }
            block = action as () -> Unit
            composer.end(false)
        }
        if (unblockDefault != 0) {
            composer.startReplaceGroup(-1994133165)
            var action = composer.rememberedValue()
            if (action === empty) {
                action = NoOpAction(8)
                composer.updateRememberedValue(action)
            }
            unblock = action as () -> Unit
            composer.end(false)
        }
        if (photoDefault != 0) {
            composer.startReplaceGroup(-1994131853)
            var action = composer.rememberedValue()
            if (action === empty) {
                action = NoOpAction(8)
                composer.updateRememberedValue(action)
            }
            photoUnavailable = action as () -> Unit
            composer.end(false)
        } else {
            photoUnavailable = onPhotoUnavailable
        }
        if (pickFileDefault != 0) {
            composer.startReplaceGroup(-1994130765)
            var action = composer.rememberedValue()
            if (action === empty) {
                action = NoOpAction(8)
                composer.updateRememberedValue(action)
            }
            pickFile = action as () -> Unit
            composer.end(false)
        } else {
            pickFile = onPickFile
        }
        if (takePhotoDefault != 0) {
            composer.startReplaceGroup(-1994129677)
            var action = composer.rememberedValue()
            if (action === empty) {
                action = NoOpAction(8)
                composer.updateRememberedValue(action)
            }
            takePhoto = action as () -> Unit
            composer.end(false)
        } else {
            takePhoto = onTakePhoto
        }
        if (pickMediaDefault != 0) {
            composer.startReplaceGroup(-1994128493)
            var action = composer.rememberedValue()
            if (action === empty) {
                action = NoOpAction(8)
                composer.updateRememberedValue(action)
            }
            pickMedia = action as () -> Unit
            composer.end(false)
        } else {
            pickMedia = onPickMedia
        }
        if (replyDefault != 0) {
            composer.startReplaceGroup(-1994127181)
            var action = composer.rememberedValue()
            if (action === empty) {
                // The reply default takes a message, so it uses DefaultCallback instead of the
                // parameterless NoOpAction used by the others.
                action = DefaultCallback(3)
                composer.updateRememberedValue(action)
            }
            reply = action as (ChatMessage) -> Unit
            composer.end(false)
        } else {
            reply = onReply
        }
        if (clearReplyDefault != 0) {
            composer.startReplaceGroup(-1994126061)
            var action = composer.rememberedValue()
            if (action === empty) {
                action = NoOpAction(8)
                composer.updateRememberedValue(action)
            }
            clearReply = action as () -> Unit
            composer.end(false)
        } else {
            clearReply = onClearReply
        }
        if (cameraDefault != 0) {
            hasCamera = false
        }
        val listState = LazyListStates.remember(composer)
        composer.startReplaceGroup(-1994122447)
        var snackbar = composer.rememberedValue()
        if (snackbar === empty) {
            snackbar = SnackbarHostState()
            composer.updateRememberedValue(snackbar)
        }
        val snackbarHostState = snackbar as SnackbarHostState
        composer.end(false)
        val platformHelper = composer.consume(PlatformLocals.localPlatformHelper) as PlatformHelper
        val context = composer.consume(LocalContext) as Context
        // The coroutine scope is created on first composition and kept in a ScopeHolder, so
        // callbacks launched from the content share one scope for as long as it stays remembered.
        var scopeHolder = composer.rememberedValue()
        if (scopeHolder === empty) {
            val coroutineScope = RuntimeHelpers.createScope(composer)
            val holder = ScopeHolder(coroutineScope)
            composer.updateRememberedValue(holder)
            scopeHolder = holder
        }
        val coroutineScope = (scopeHolder as ScopeHolder).coroutineScope
        composer.startReplaceGroup(-1994116300)
        val pageUrl = state.visitorPageUrl
        val urlChanged = composer.changed(pageUrl)
        val pageTitle = state.visitorPageTitle
        // The page display is rebuilt when the URL, title or workspace host list changes; `or`
        // evaluates all three checks every pass.
        val pageChanged = urlChanged or composer.changed(pageTitle) or composer.changed(state.workspaceHosts)
        var page = composer.rememberedValue()
        if (pageChanged || page === empty) {
            val hosts = state.workspaceHosts
            val url = TextCleanup.normalizedOrNull(pageUrl)
            val title = TextCleanup.normalizedOrNull(pageTitle)
            // Label preference is the title, then the parsed display path, then the raw URL.
            // Full-text preference is the absolute URL, then the raw URL, then the title. When
            // both the normalized URL and the title are null, there is no page display at all.
            page = run {
                if (url != null || title != null) {
                    val knownHosts = DisplayText.mergeHosts(hosts, emptyList<String>())
                    val parsed = if (url != null) DisplayText.parsePage(url) else null
                    var absoluteUrl: String?
                    if (parsed != null) {
                        // A parse that already has an absolute URL is used directly; otherwise the
                        // fallback below may build one.
                        absoluteUrl = parsed.absoluteUrl
                        if (absoluteUrl == null) {
                            // A bare path is resolved against the first workspace host.
                            if (parsed.host == null && parsed.path.startsWith("/", false)) {
                                val firstHost = knownHosts.firstOrNull()
                                if (firstHost != null) {
                                    absoluteUrl = C0_2.l("https://", firstHost, parsed.displayPath(knownHosts))
                                } else {
                                    absoluteUrl = null
                                }
                            } else {
                                absoluteUrl = null
                            }
                        }
                    } else {
                        absoluteUrl = null
                    }
                    var label: String?
                    if (parsed != null) {
                        // The display path is computed against the same host list, so it may
                        // differ from the parsed path when the host is a workspace host.
                        label = parsed.displayPath(knownHosts)
                    } else {
                        label = null
                    }
                    // A non-null title always wins for the label. Without a title, the display
                    // path is used, and the raw URL only when the path is also null.
                    if (title == null) {
                        if (label == null) {
                            if (url == null) {
                                return@run null
                            }
                            label = url
                        }
                    } else {
                        label = title
                    }
                    val fullText: String
                    // Example: URL "/pricing" with no title and no known hosts gives no absolute
                    // URL, so full text falls back to "/pricing"; the label is the display path.
                    if (absoluteUrl == null) {
                        if (url == null) {
                            if (title == null) {
                                return@run null
                            }
                            fullText = title
                        } else {
                            fullText = url
                        }
                    } else {
                        fullText = absoluteUrl
                    }
                    VisitorPageDisplay(label, absoluteUrl, fullText)
                } else {
                    null
                }
            }
            composer.updateRememberedValue(page)
        }
        val pageDisplay = page as VisitorPageDisplay?
        var menu = C0_2.h(-1994107565, composer, false)
        val policy = SentinelValue.structuralPolicy
        // Three flags start false: the top bar menu, the macro sheet and the attach menu. They are
        // held in one replace group and shared with the top bar and the content through their
        // state objects.
        if (menu === empty) {
            menu = RuntimeHelpers.mutableStateOf(false, policy)
            composer.updateRememberedValue(menu)
        }
        val menuExpanded = menu as MutableState<Boolean>
        var sheet = C0_2.h(-1994105741, composer, false)
        if (sheet === empty) {
            sheet = RuntimeHelpers.mutableStateOf(false, policy)
            composer.updateRememberedValue(sheet)
        }
        val macroSheetVisible = sheet as MutableState<Boolean>
        var attach = C0_2.h(-1994103917, composer, false)
        if (attach === empty) {
            attach = RuntimeHelpers.mutableStateOf(false, policy)
            composer.updateRememberedValue(attach)
        }
        val attachMenuVisible = attach as MutableState<Boolean>
        composer.end(false)
        // Only the exact status "closed" counts as closed. A closed or blocked chat disables
        // input, which also keeps the macro sheet hidden below.
        val isClosed = state.status == "closed"
        val inputDisabled: Boolean
        if (!isClosed && !state.isBlocked) {
            inputDisabled = false
        } else {
            inputDisabled = true
        }
        composer.startReplaceGroup(-1994099086)
        val messagesChanged = composer.changed(state.messages)
        var items = composer.rememberedValue()
        // The items are rebuilt only when the messages list changes. now, zone and locale are
        // captured at that moment, so a "Today" separator is not relabelled at midnight until the
        // messages change.
        if (messagesChanged || items === empty) {
            val now = Instant.now()
            val zone = ZoneId.systemDefault()
            val locale = Locale.getDefault()
            val messages = state.messages
            // Day separators and the per-message meta flag are both worked out in a single pass
            // over the messages.
            if (messages.isEmpty()) {
                items = emptyList<Any>()
            } else {
                // Interleaves day separators and marks where a sender's run ends.
                val result = ArrayList<Any>(messages.size + 4)
                var lastDay: LocalDate? = null
                messages.forEachIndexed { index, message ->
                    val day = message.sentAt?.atZone(zone)?.toLocalDate()
                    val sentAt = message.sentAt
                    // A separator appears when a dated message falls on a different local day than
                    // the last dated one. Undated messages neither add a separator nor change
                    // lastDay.
                    if (day != null && day != lastDay) {
                        val label: String?
                        if (sentAt == null) {
                            label = null
                        } else {
                            val messageDay = sentAt.atZone(zone).toLocalDate()
                            val today = now.atZone(zone).toLocalDate()
                            // Example: a message from the previous calendar day gives 1 and the
                            // label "Yesterday". Older dates show month and day, with the year
                            // added when it differs from this year. A future date gives a negative
                            // count and uses the date format.
                            val between = ChronoUnit.DAYS.between(messageDay, today)
                            if (between == 0L) {
                                label = "Today"
                            } else if (between == 1L) {
                                label = "Yesterday"
                            } else {
                                label = messageDay.format(
                                    DateTimeFormatter.ofPattern(
                                        if (messageDay.year == today.year) "MMM d" else "MMM d, yyyy",
                                        locale,
                                    ),
                                )
                            }
                        }
                        if (label != null) {
                            // The key is "day-" followed by the ISO date text of that local day.
                            val dayKey = "day-$day"
                            result.add(DaySeparator(dayKey, label))
                        }
                        lastDay = day
                    }
                    val next = messages.getOrNull(index + 1)
                    val showMeta: Boolean
                    // Meta is shown only on dated, non-system messages. It is hidden on a message
                    // that is followed by one from the same sender on the same local day, so only
                    // the last bubble of a same-day run shows it. Example: two agent messages at
                    // 10:00 and 10:05 show meta only on the second. A next message with no date
                    // leaves meta shown.
                    if (sentAt != null) {
                        val system = MessageSender.System
                        val sender = message.sender
                        if (sender != system) {
                            val nextSender = next?.sender
                            val nextDay = next?.sentAt?.atZone(zone)?.toLocalDate()
                            if (next != null && nextSender == sender && nextSender != system && nextDay != null) {
                                showMeta = nextDay != sentAt.atZone(zone).toLocalDate()
                            } else {
                                showMeta = true
                            }
                        } else {
                            showMeta = false
                        }
                    } else {
                        showMeta = false
                    }
                    result.add(Bubble(message, showMeta))
                }
                items = result
            }
            composer.updateRememberedValue(items)
        }
        val listItems = items as List<*>
        composer.end(false)
        val scrollTarget = state.scrollTarget
        composer.startReplaceGroup(-1994095329)
        // The scroll effect is rebuilt when the state, the items or the list state changes.
        val effectChanged = composer.changedInstance(state) or composer.changedInstance(listItems) or
            composer.changed(listState)
        var effect = composer.rememberedValue()
        if (effectChanged || effect === empty) {
            effect = ScrollEffect(state, listItems, listState, null)
            composer.updateRememberedValue(effect)
        }
        val scrollEffect = effect as Function2<*, *, *>
        composer.end(false)
        // The effect is launched with scrollTarget as its key.
        RuntimeHelpers.launchedEffect(composer, scrollEffect, scrollTarget)
        val background = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).background
        val insets = ScaffoldInsets()
        // The scaffold receives a top bar lambda, a snackbar slot and a content lambda. Each is
        // remembered under a fixed key, so its identity survives recomposition while the captured
        // values are refreshed.
        Scaffolds.scaffold(
            null,
            ComposableLambdas.rememberComposableLambda(
                1150153379,
                ChatTopBar(state, onBack, menuExpanded, unblock, block, isClosed, onReopen, onClose),
                composer,
            ),
            null,
            ComposableLambdas.rememberComposableLambda(128129061, SnackbarSlot(snackbarHostState, 1), composer),
            null, 0, background, 0L, insets,
            ComposableLambdas.rememberComposableLambda(
                -1271736914,
                ChatContent(
                    state, isClosed, pageDisplay, context, platformHelper, coroutineScope, inputDisabled, hasCamera,
                    clearReply, onDraft, onSend, photoUnavailable, pickFile, takePhoto, pickMedia, snackbarHostState,
                    listState, onLoadOlder, listItems, reply, attachMenuVisible, macroSheetVisible,
                ),
                composer,
            ),
            composer, 805309488, 181,
        )
        // The sheet needs both its flag and enabled input. A chat that closes while the sheet flag
        // is still true hides the sheet without clearing the flag.
        if (macroSheetVisible.value && !inputDisabled) {
            composer.startReplaceGroup(-1993692665)
            var dismiss = composer.rememberedValue()
            if (dismiss === empty) {
                dismiss = ToggleState(macroSheetVisible, 4)
                composer.updateRememberedValue(dismiss)
            }
            val onDismissSheet = dismiss as () -> Unit
            composer.end(false)
            composer.startReplaceGroup(-1993691093)
            // The onMacro slot is read from the dirty word computed at the top, where 8388608 is
            // its "changed" value, so no second comparison is recorded.
            val macroChanged = (dirty and 0x1c00000) == 8388608
            var select = composer.rememberedValue()
            if (macroChanged || select === empty) {
                // The selection callback is built from onMacro and the sheet flag and is rebuilt
                // only when onMacro changes.
                select = StateCallback(2, onMacro, macroSheetVisible)
                composer.updateRememberedValue(select)
            }
            val onSelectMacro = select as (CannedMacro) -> Unit
            composer.end(false)
            val error = state.macrosError
            val draft = state.draft
            // 0x6000 fills the onDismiss slot, treating the remembered dismiss action as
            // unchanged. (dirty shr 6) and 0x380000 moves refreshMacros's slot (0x6000000) to
            // MacroSheet's onRefresh slot (0x180000).
            MacroSheet(
                state.macros, state.macrosLoading, error, draft, onDismissSheet, onSelectMacro, refreshMacros, composer,
                (0x380000 and (dirty shr 6)) or 0x6000,
            )
        }
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        // The restart block keeps the resolved callbacks, not the raw parameters, together with
        // the original defaults bits, so a restart goes through the same substitution.
        scope.block = ChatScreenRestart(
            state, onBack, onDraft, onSend, onLoadOlder, onClose, onReopen, onMacro, refreshMacros, block, unblock,
            photoUnavailable, pickFile, takePhoto, pickMedia, reply, clearReply, hasCamera, changed, changed1, defaults,
        )
    }
}

/**
 * Draws the reply banner as a row holding a weighted surface with the quoted message and a clear
 * button. Three slots are checked with mask 0x93 and expected 146 (0x92).
 */
fun ReplyBanner(message: ChatMessage, agentName: String?, onClear: () -> Unit, composer: Composer, changed: Int) {
    composer.startRestartGroup(1858730771)
    val dirty = changed or (if (composer.changedInstance(message)) 4 else 2) or
        (if (composer.changed(agentName)) 32 else 16) or (if (composer.changedInstance(onClear)) 256 else 128)
    if ((dirty and 0x93) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val fillWidth = c_2.a
        val spacing = 8.toFloat()
        val padded = b_2.k(fillWidth, 16f, 10f, spacing, 0.0f, 8)
        val verticalAlignment = Alignments.centerVertically
        val rowPolicy = Rows.rowMeasurePolicy(SpacedArrangement(spacing), verticalAlignment, composer, 54)
        val keyHash = composer.compoundKeyHash
        val locals = composer.currentCompositionLocalMap
        val materialized = ModifierMaterializer.materialize(composer, padded)
        val factory = NodeSetters.constructor
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, NodeSetters.setMeasurePolicy, rowPolicy)
        RuntimeHelpers.set(composer, NodeSetters.setCompositionLocalMap, locals)
        val setKeyHash = NodeSetters.setCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            C0_2.t(keyHash, composer, keyHash, setKeyHash)
        }
        RuntimeHelpers.set(composer, NodeSetters.setModifier, materialized)
        if (!(1.0f > 0.0f)) {
            throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
        }
        // Weight 1 with fill true makes the message surface take all width left beside the button.
        Surfaces.surface(
            LayoutWeightElement(1.0f, true), (composer.consume(ShapesLocals.localShapes) as Shapes).small,
            (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).surfaceContainerLow, 0L, 0.0f,
            0.0f,
            ComposableLambdas.rememberComposableLambda(1086432146, ReplyBannerContent(1, message, agentName), composer),
            composer, 12582912, 120,
        )
        // (dirty shr 6) and 0xe moves onClear's slot from the third position to the first, which
        // is where iconButton takes its click callback.
        Controls.iconButton(
            onClear, null, false, null, ChatSingletons.clearIconContent, composer,
            ((dirty shr 6) and 0xe) or 0x30000, 30,
        )
        composer.end(true)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = ItemRestart(message, agentName, onClear, changed, 5)
    }
}

/**
 * Draws one inbox row and computes its unread flag and a relative time label. The label depends on
 * the passed now, so a caller that advances now refreshes the row.
 */
fun ConversationRow(
    conversation: Conversation,
    now: Instant,
    statusNote: String?,
    onClick: () -> Unit,
    title: String?,
    preview: String?,
    selected: Boolean,
    isBlocked: Boolean,
    onUnblock: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    composer.startRestartGroup(-672286381)
    val dirty = changed or (if (composer.changedInstance(conversation)) 4 else 2) or
        (if (composer.changedInstance(now)) 32 else 16) or (if (composer.changed(statusNote)) 256 else 128) or
        (if (composer.changedInstance(onClick)) 2048 else 1024) or (if (composer.changed(title)) 16384 else 8192) or
        (if (composer.changed(preview)) 131072 else 65536) or (if (composer.changed(selected)) 1048576 else 524288) or
        (if (composer.changed(isBlocked)) 8388608 else 4194304) or
        (if (composer.changedInstance(onUnblock)) 67108864 else 33554432)
    // Nine slots are checked; mask 0x2492493 and expected 38347922 (0x2492492) mean every argument
    // is unchanged and bit 0 is clear.
    if ((0x2492493 and dirty) == 38347922 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val hasUnread: Boolean
        if (conversation.unreadCount > 0) {
            hasUnread = true
        } else {
            hasUnread = false
        }
        val zone = ZoneId.systemDefault()
        val locale = Locale.getDefault()
        val at = conversation.lastMessageAt
        val timeLabel: String
        // A last-message time at or before the epoch counts as no activity and gives an empty
        // label.
        if (!at.isAfter(Instant.EPOCH)) {
            timeLabel = ""
        } else {
            // Example: 45 s gives "45s ago" and 90 s gives "1m ago". 3,700 s is 61 minutes, giving
            // "1h ago". 34 days is 4 weeks, giving "4w ago". 40 days reaches 5 weeks and falls
            // through to a date.
            val between = ChronoUnit.SECONDS.between(at, now)
            if (between < 60L) {
                // Times slightly in the future give a negative difference, which is clamped to "0s
                // ago".
                timeLabel = (if (between >= 0L) between else 0L).toString() + "s ago"
            } else {
                val sixty = 60L
                val minutes = between / sixty
                if (minutes < 60L) {
                    timeLabel = minutes.toString() + "m ago"
                } else {
                    val hours = minutes / sixty
                    if (hours < 24L) {
                        timeLabel = hours.toString() + "h ago"
                    } else {
                        val days = hours / 24
                        if (days < 7L) {
                            timeLabel = days.toString() + "d ago"
                        } else {
                            val weeks = days / 7
                            if (weeks < 5L) {
                                timeLabel = weeks.toString() + "w ago"
                            } else {
                                // Beyond the weekly range the label is the local date, with the
                                // year only when it differs from the current year.
                                val date = at.atZone(zone).toLocalDate()
                                val today = now.atZone(zone).toLocalDate()
                                timeLabel = date.format(
                                    DateTimeFormatter.ofPattern(
                                        if (date.year == today.year) "MMM d" else "MMM d, yyyy",
                                        locale,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }
        val hasStatusNote = statusNote != null
        // (dirty shr 9) and 0xe moves onClick's slot from the fourth position to the first,
        // matching the surface's first argument.
        Surfaces.clickableSurface(
            onClick, c_2.a, false, (composer.consume(ShapesLocals.localShapes) as Shapes).medium,
            (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).surface, 0L, 0.0f, 1f, null, null,
            ComposableLambdas.rememberComposableLambda(
                1817711262,
                ConversationRowContent(
                    conversation, hasUnread, timeLabel, hasStatusNote, statusNote, preview, title, selected,
                    onUnblock, isBlocked,
                ),
                composer,
            ),
            composer, ((dirty shr 9) and 0xe) or 0xc00030, 868,
        )
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = ConversationRowRestart(
            conversation, now, statusNote, onClick, title, preview, selected, isBlocked, onUnblock, changed,
        )
    }
}

/**
 * Draws a day separator label in a pill-shaped surface centered in a padded box. The surface color
 * is the scheme's surface at 92% alpha.
 */
fun DayChip(label: String, composer: Composer, changed: Int) {
    composer.startRestartGroup(1461738763)
    if ((((if (composer.changed(label)) 4 else 2) or changed) and 3) == 2 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val padded = b_2.i(c_2.a, 0.0f, 4f, 1)
        val boxPolicy = Boxes.boxMeasurePolicy(Alignments.center, false)
        val keyHash = composer.compoundKeyHash
        val locals = composer.currentCompositionLocalMap
        val materialized = ModifierMaterializer.materialize(composer, padded)
        val factory = NodeSetters.constructor
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, NodeSetters.setMeasurePolicy, boxPolicy)
        RuntimeHelpers.set(composer, NodeSetters.setCompositionLocalMap, locals)
        val setKeyHash = NodeSetters.setCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            C0_2.t(keyHash, composer, keyHash, setKeyHash)
        }
        RuntimeHelpers.set(composer, NodeSetters.setModifier, materialized)
        // The label text is drawn by a TextBlock lambda remembered under a fixed key.
        Surfaces.surface(
            null, RoundedShapes.pill,
            Colors.copyAlpha(0.92f, (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).surface),
            0L, 2f, 1f, ComposableLambdas.rememberComposableLambda(-1166648054, TextBlock(label, 5), composer),
            composer, 12804096, 73,
        )
        composer.end(true)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = TextRestart(label, changed, 1)
    }
}

/**
 * Draws an inbox filter chip with pill shape. Its colors are surfaceContainerHighest and
 * onSurface, plus primary and onPrimary, the last two presumably for the selected state.
 */
fun InboxFilterChip(selected: Boolean, onClick: () -> Unit, label: String, composer: Composer, changed: Int) {
    composer.startRestartGroup(1592451628)
    val dirty = (if (composer.changed(selected)) 4 else 2) or changed or
        (if (composer.changedInstance(onClick)) 32 else 16) or (if (composer.changed(label)) 256 else 128)
    if ((dirty and 0x93) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val shape = RoundedShapes.pill
        val colorsLocal = ColorSchemeLocals.localColorScheme
        val chipColors = ChipDefaults.colors(
            (composer.consume(colorsLocal) as ColorScheme).surfaceContainerHighest,
            (composer.consume(colorsLocal) as ColorScheme).onSurface,
            (composer.consume(colorsLocal) as ColorScheme).primary,
            (composer.consume(colorsLocal) as ColorScheme).onPrimary,
            composer, 3452,
        )
        // selected and onClick keep their own slots (0xe and 0x70), since they are also the chip's
        // first two arguments; 0x180 fills the label lambda's slot.
        Chips.filterChip(
            selected, onClick,
            ComposableLambdas.rememberComposableLambda(780415903, FilterChipLabel(1, label, selected), composer),
            null, false, shape, chipColors, null, null, composer,
            (dirty and 0xe) or 0x180 or (dirty and 0x70), 6, 2680,
        )
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = FilterChipRestart(selected, onClick, label, changed)
    }
}

/**
 * Mirrors ChatRoute for the inbox. It resolves an InboxViewModel when none is supplied, collects
 * its state, remembers a refresh action and three method references keyed on the view model, and
 * calls InboxScreen.
 */
fun InboxRoute(onOpenChat: (Conversation) -> Unit, viewModel: InboxViewModel?, composer: Composer, changed: Int) {
    composer.startRestartGroup(1723392601)
    val dirty = (if (composer.changedInstance(onOpenChat)) 4 else 2) or changed or 0x10
    var inboxViewModel = viewModel
    if ((dirty and 0x13) == 18 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        composer.startDefaults()
        val dirtyAfterDefaults: Int
        if ((changed and 1) != 0 && !composer.defaultsInvalid) {
            composer.skipToGroupEnd()
            dirtyAfterDefaults = dirty and 0x70.inv()
        } else {
            composer.startReplaceableGroup(1890788296)
            val owner = ViewModelOwnerLocals.current(composer)
                ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
            val factory = ComposeBridges.viewModelFactory(owner, composer)
            composer.startReplaceableGroup(1729797275)
            val extras = if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
            // Creation goes through the same owner, factory and extras lookup as ChatRoute, under
            // the same group keys.
            val created = ComposeHelpers.viewModel(InboxViewModel::class.java, owner, factory, extras, composer)
            composer.end(false)
            composer.end(false)
            inboxViewModel = created as InboxViewModel
            dirtyAfterDefaults = dirty and 0x70.inv()
        }
        composer.endDefaults()
        val vm = inboxViewModel as InboxViewModel
        val state = ComposeBridges.collectAsState(vm.state, composer).value as InboxUiState
        composer.startReplaceGroup(-1711711189)
        val refreshChanged = composer.changedInstance(vm)
        var refresh = composer.rememberedValue()
        val empty = ComposerConstants.empty
        if (refreshChanged || refresh === empty) {
            // Refresh is a ViewModelAction built from the view model rather than a method
            // reference, and is rebuilt when the instance changes.
            refresh = ViewModelAction(vm, 4)
            composer.updateRememberedValue(refresh)
        }
        val onRefresh = refresh as () -> Unit
        composer.end(false)
        composer.startReplaceGroup(-1711708728)
        val filterChanged = composer.changedInstance(vm)
        var filterRef = composer.rememberedValue()
        if (filterChanged || filterRef === empty) {
            val reference = vm::setFilter
            composer.updateRememberedValue(reference)
            filterRef = reference
        }
        val onFilterRef = filterRef as KFunction<*>
        composer.end(false)
        val onFilter = onFilterRef as (InboxFilter) -> Unit
        composer.startReplaceGroup(-1711707450)
        val queryChanged = composer.changedInstance(vm)
        var queryRef = composer.rememberedValue()
        if (queryChanged || queryRef === empty) {
            queryRef = vm::onQuery
            composer.updateRememberedValue(queryRef)
        }
        val onQueryRef = queryRef as KFunction<*>
        composer.end(false)
        val onQuery = onQueryRef as (String) -> Unit
        composer.startReplaceGroup(-1711706170)
        val unblockChanged = composer.changedInstance(vm)
        var unblockRef = composer.rememberedValue()
        if (unblockChanged || unblockRef === empty) {
            val reference = vm::unblock
            composer.updateRememberedValue(reference)
            unblockRef = reference
        }
        val onUnblockRef = unblockRef as KFunction<*>
        composer.end(false)
        // (dirtyAfterDefaults shl 6) and 0x380 moves onOpenChat from the first slot to the third,
        // its position in InboxScreen; defaults 0 means onUnblock is supplied.
        InboxScreen(
            state, onRefresh, onOpenChat, onFilter, onQuery, onUnblockRef as (Conversation) -> Unit, composer,
            (dirtyAfterDefaults shl 6) and 0x380, 0,
        )
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = ScreenRestart(onOpenChat, inboxViewModel, changed, 3)
    }
}

/**
 * Lays out the inbox in a scaffold with a title bar and a content lambda. It keeps a remembered
 * current instant and starts a ticker that receives that state; rows compute their time labels
 * from it. Bit 0x20 of defaults swaps in a remembered DefaultCallback for onUnblock.
 */
fun InboxScreen(
    state: InboxUiState,
    onRefresh: () -> Unit,
    onOpenChat: (Conversation) -> Unit,
    onFilter: (InboxFilter) -> Unit,
    onQuery: (String) -> Unit,
    onUnblock: (Conversation) -> Unit,
    composer: Composer,
    changed: Int,
    defaults: Int,
) {
    composer.startRestartGroup(1455946918)
    var dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if (composer.changedInstance(state)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changedInstance(onRefresh)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changedInstance(onOpenChat)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changedInstance(onFilter)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onQuery)) 16384 else 8192)
    }
    val unblockDefault = defaults and 0x20
    var unblock = onUnblock
    if (unblockDefault != 0) {
        dirty = dirty or 0x30000
    } else if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (composer.changedInstance(onUnblock)) 131072 else 65536)
    }
    // Six slots are checked; 74898 (0x12492) means all six report unchanged.
    if ((dirty and 0x12493) == 74898 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val empty = ComposerConstants.empty
        if (unblockDefault != 0) {
            composer.startReplaceGroup(-1943929693)
            var action = composer.rememberedValue()
            if (action === empty) {
                action = DefaultCallback(6)
                composer.updateRememberedValue(action)
            }
            unblock = action as (Conversation) -> Unit
            composer.end(false)
        }
        composer.startReplaceGroup(-1943928917)
        var nowHolder = composer.rememberedValue()
        if (nowHolder === empty) {
            // The instant starts as the time of first composition and is remembered; only the
            // ticker is given the state to update.
            nowHolder = RuntimeHelpers.mutableStateOf(Instant.now(), SentinelValue.structuralPolicy)
            composer.updateRememberedValue(nowHolder)
        }
        val now = nowHolder as MutableState<Instant>
        composer.end(false)
        composer.startReplaceGroup(-1943926685)
        var ticker = composer.rememberedValue()
        if (ticker === empty) {
            ticker = ClockTicker(now, null)
            composer.updateRememberedValue(ticker)
        }
        val tick = ticker as Function2<*, *, *>
        composer.end(false)
        // The ticker effect is keyed by Unit, a value that never changes between passes.
        RuntimeHelpers.launchedEffect(composer, tick, Unit)
        val archived = InboxFilter.Archived
        // Only the Archived filter counts as the archived view; the content receives the result as
        // a plain flag.
        val showingArchived = state.filter == archived
        val background = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).background
        val insets = ScaffoldInsets()
        Scaffolds.scaffold(
            null, ComposableLambdas.rememberComposableLambda(-2067575446, TopBarTitle(state, 3), composer), null,
            null, null, 0, background, 0L, insets,
            ComposableLambdas.rememberComposableLambda(
                1238642997,
                InboxContent(state, onRefresh, onQuery, showingArchived, onOpenChat, unblock, onFilter, now),
                composer,
            ),
            composer, 805306416, 189,
        )
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        // The restart block keeps the resolved unblock callback together with the original
        // defaults.
        scope.block = ListScreenRestart(state, onRefresh, onOpenChat, onFilter, onQuery, unblock, changed, defaults, 2)
    }
}

/**
 * Draws one macro as a padded column. The first row has the title, weighted to fill, and an
 * optional shortcut badge; the body shows under it when it is not blank. Two slots are checked
 * with mask 0x13 and expected 18.
 */
fun MacroRow(macro: CannedMacro, onClick: () -> Unit, composer: Composer, changed: Int) {
    composer.startRestartGroup(-710492898)
    if (((changed or (if (composer.changed(macro)) 4 else 2) or (if (composer.changedInstance(onClick)) 32 else 16))
            and 0x13) == 18 && composer.skipping
    ) {
        composer.skipToGroupEnd()
    } else {
        val base = EmptyModifier.instance
        // The column's modifier is built from onClick and the vertical padding 12, so the whole
        // entry responds as one target.
        val padded = b_2.i(a_2.e(c_2.a, false, null, onClick, 7), 0.0f, 12f, 1)
        val columnPolicy = Columns.columnMeasurePolicy(Arrangements.top, Alignments.start, composer, 0)
        val columnKeyHash = composer.compoundKeyHash
        val columnLocals = composer.currentCompositionLocalMap
        val columnMaterialized = ModifierMaterializer.materialize(composer, padded)
        val factory = NodeSetters.constructor
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        val setMeasurePolicy = NodeSetters.setMeasurePolicy
        RuntimeHelpers.set(composer, setMeasurePolicy, columnPolicy)
        val setLocals = NodeSetters.setCompositionLocalMap
        RuntimeHelpers.set(composer, setLocals, columnLocals)
        val setKeyHash = NodeSetters.setCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
            C0_2.t(columnKeyHash, composer, columnKeyHash, setKeyHash)
        }
        val setModifier = NodeSetters.setModifier
        RuntimeHelpers.set(composer, setModifier, columnMaterialized)
        val verticalAlignment = Alignments.centerVertically
        val rowPolicy = Rows.rowMeasurePolicy(Arrangements.start, verticalAlignment, composer, 48)
        val rowKeyHash = composer.compoundKeyHash
        val rowLocals = composer.currentCompositionLocalMap
        val rowMaterialized = ModifierMaterializer.materialize(composer, base)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, setMeasurePolicy, rowPolicy)
        RuntimeHelpers.set(composer, setLocals, rowLocals)
        if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
            C0_2.t(rowKeyHash, composer, rowKeyHash, setKeyHash)
        }
        RuntimeHelpers.set(composer, setModifier, rowMaterialized)
        val title = macro.title
        val typographyLocal = TypographyLocals.localTypography
        val titleStyle = (composer.consume(typographyLocal) as Typography).titleMedium
        if (!(1.0f > 0.0f)) {
            throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
        }
        Texts.text(
            title, LayoutWeightElement(1.0f, true), 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0, titleStyle,
            composer, 0, 3120, 55292,
        )
        var shortcut = macro.shortcut
        // A blank shortcut is treated like a missing one, so no empty badge is drawn.
        if (shortcut == null || shortcut.isBlank()) {
            shortcut = null
        }
        // The optional badge sits in its own replace group, so it can appear or disappear without
        // shifting the slots of what follows.
        composer.startReplaceGroup(-75474555)
        if (shortcut != null) {
            Surfaces.surface(
                null, (composer.consume(ShapesLocals.localShapes) as Shapes).extraSmall,
                (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).secondaryContainer, 0L, 0.0f,
                0.0f, ComposableLambdas.rememberComposableLambda(-1477800530, TextBlock(shortcut, 6), composer),
                composer, 12582912, 121,
            )
        }
        composer.end(false)
        // Closes the title row; the body below belongs to the outer column.
        composer.end(true)
        composer.startReplaceGroup(-1890531944)
        // Whitespace-only bodies are skipped together with their spacer, so the entry then ends at
        // the title row.
        if (!macro.body.isBlank()) {
            Spacers.spacer(composer, c_2.c(base, 4f))
            val bodyStyle = (composer.consume(typographyLocal) as Typography).bodySmall
            val bodyColor = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onSurfaceVariant
            Texts.text(
                macro.body, null, bodyColor, 0L, null, 0L, null, 0L, 2, false, 2, 0, bodyStyle, composer, 0, 3120,
                55290,
            )
        }
        composer.end(false)
        composer.end(true)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = ScreenRestart(macro, changed, 1, onClick)
    }
}

/**
 * Draws one chat message. System messages render as a plain label and return early. Other messages
 * get a bubble whose tail corner and alignment depend on whether the agent sent it, plus a
 * long-press dropdown menu. Seven slots are checked with mask 0x92493 and expected 599186.
 */
fun MessageBubble(
    message: ChatMessage,
    showTime: Boolean,
    agentName: String?,
    thread: List<ChatMessage>,
    canReply: Boolean,
    onCopy: () -> Unit,
    onReply: (ChatMessage) -> Unit,
    composer: Composer,
    changed: Int,
) {
    composer.startRestartGroup(776566499)
    val dirty = changed or (if (composer.changedInstance(message)) 4 else 2) or
        (if (composer.changed(showTime)) 32 else 16) or (if (composer.changed(agentName)) 256 else 128) or
        (if (composer.changedInstance(thread)) 2048 else 1024) or (if (composer.changed(canReply)) 16384 else 8192) or
        (if (composer.changedInstance(onCopy)) 131072 else 65536) or
        (if (composer.changedInstance(onReply)) 1048576 else 524288)
    if ((0x92493 and dirty) == 599186 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val empty = ComposerConstants.empty
        composer.startReplaceGroup(1488819368)
        var menu = composer.rememberedValue()
        val policy = SentinelValue.structuralPolicy
        if (menu === empty) {
            menu = RuntimeHelpers.mutableStateOf(false, policy)
            composer.updateRememberedValue(menu)
        }
        val menuExpanded = menu as MutableState<Boolean>
        composer.end(false)
        val agent = MessageSender.Agent
        val sender = message.sender
        val isAgent: Boolean
        if (sender == agent) {
            isAgent = true
        } else {
            isAgent = false
        }
        val isSystem = sender == MessageSender.System
        composer.startReplaceGroup(1488824833)
        val replyChanged = composer.changed(message) or composer.changed(thread)
        var reply = composer.rememberedValue()
        var timeText: String? = null
        // The reply info is remembered and rebuilt when the message or the thread changes, so
        // filling it in from the thread happens only then.
        if (replyChanged || reply === empty) {
            val replyTo = message.replyTo
            reply = replyTo
            // An empty quote is filled in from the quoted message when it is in the thread.
            if (replyTo != null && replyTo.text.isBlank() && !replyTo.hasAttachment) {
                // The quoted message is found by id in the given thread. If it is absent, the
                // empty quote is kept as it is.
                val original = thread.firstOrNull { it.id == replyTo.messageId }
                if (original != null) {
                    reply = MessageReplyTo(original.id, original.sender, original.text, original.hasAttachment)
                }
            }
            composer.updateRememberedValue(reply)
        }
        val replyInfo = reply as MessageReplyTo?
        composer.end(false)
        val attachmentUrl = message.attachmentUrl
        val localUri = message.localUri
        // A non-blank local URI wins over a non-blank remote URL; if both are blank or null, there
        // is no attachment URI.
        val attachmentUri = localUri?.takeIf { !it.isBlank() } ?: attachmentUrl?.takeIf { !it.isBlank() }
        val hasAttachment = message.hasAttachment
        // The attachment kind comes from the declared type, both locations and the hasAttachment
        // flag; only Image and File are given special handling below.
        val kind = Attachments.kindOf(message.attachmentType, attachmentUrl, localUri, hasAttachment)
        val isImage: Boolean
        if (kind == AttachmentKind.Image) {
            isImage = true
        } else {
            isImage = false
        }
        val isFile: Boolean
        if (kind == AttachmentKind.File) {
            isFile = true
        } else {
            isFile = false
        }
        val bodyText = Attachments.previewText(message.text, kind)
        composer.startReplaceGroup(1488842760)
        var preview = composer.rememberedValue()
        if (preview === empty) {
            preview = RuntimeHelpers.mutableStateOf(false, policy)
            composer.updateRememberedValue(preview)
        }
        val imagePreviewOpen = preview as MutableState<Boolean>
        composer.end(false)
        val context = composer.consume(LocalContext) as Context
        composer.startReplaceGroup(1488845831)
        val sentAt = message.sentAt
        // The time text is rebuilt when the showTime slot reports changed (32) or sentAt changes.
        // The 24-hour setting is read only during that rebuild.
        val timeChanged = ((dirty and 0x70) == 32) or composer.changed(sentAt)
        var time = composer.rememberedValue()
        if (timeChanged || time === empty) {
            if (showTime) {
                val is24HourFormat = DateFormat.is24HourFormat(context)
                val zone = ZoneId.systemDefault()
                val locale = Locale.getDefault()
                if (sentAt != null) {
                    // Example: 14:05 shows as "14:05" in 24-hour mode and "2:05 PM" otherwise.
                    // With showTime false or no sentAt, the text stays null.
                    timeText = DateTimeFormatter.ofPattern(if (is24HourFormat) "HH:mm" else "h:mm a", locale)
                        .withZone(zone)
                        .format(sentAt)
                }
            }
            composer.updateRememberedValue(timeText)
            time = timeText
        }
        var status = time as String?
        composer.end(false)
        val isFailed = message.isFailed
        val isSending = message.isSending
        // A status replaces the time in this order: an uploading attachment, then a message still
        // sending, then a failed send; otherwise the time, possibly null, is shown.
        if (isSending && (isImage || isFile)) {
            status = "Uploading\u2026"
        } else if (isSending) {
            status = "Sending\u2026"
        } else if (isFailed) {
            status = "Not sent"
        }
        composer.startReplaceGroup(1488860454)
        // The system branch closes its replace group and the restart group before returning, so
        // the group structure stays balanced on the early exit. Its restart block is tagged 0,
        // while the normal path uses 1.
        if (isSystem) {
            val systemModifier = b_2.i(c_2.a, 0.0f, 4f, 1)
            val style = (composer.consume(TypographyLocals.localTypography) as Typography).labelMedium
            val color = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onSurfaceVariant
            Texts.text(
                message.text, systemModifier, color, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 48, 0,
                65528,
            )
            composer.end(false)
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = MessageBubbleRestart(
                    message, showTime, agentName, thread, canReply, onCopy, onReply, changed, 0,
                )
                return
            }
            return
        }
        composer.end(false)
        val radius = Dimens.bubbleRadius
        // The smaller tail radius goes on the bottom-end corner for agent bubbles and on the
        // bottom-start corner for others. This matches the end alignment of agent rows and the
        // start alignment of other rows.
        val bottomStart = if (isAgent) radius else Dimens.bubbleTailRadius
        val bottomEnd = if (isAgent) Dimens.bubbleTailRadius else radius
        val shape = RoundedCornerShape(CornerSize(radius), CornerSize(radius), CornerSize(bottomEnd), CornerSize(bottomStart))
        val base = EmptyModifier.instance
        val fillWidth = c_2.a
        val rowPolicy = Rows.rowMeasurePolicy(
            if (isAgent) Arrangements.end else Arrangements.start, Alignments.top, composer, 0,
        )
        val rowKeyHash = composer.compoundKeyHash
        val rowLocals = composer.currentCompositionLocalMap
        val rowMaterialized = ModifierMaterializer.materialize(composer, fillWidth)
        val factory = NodeSetters.constructor
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        val setMeasurePolicy = NodeSetters.setMeasurePolicy
        RuntimeHelpers.set(composer, setMeasurePolicy, rowPolicy)
        val setLocals = NodeSetters.setCompositionLocalMap
        RuntimeHelpers.set(composer, setLocals, rowLocals)
        val setKeyHash = NodeSetters.setCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
            C0_2.t(rowKeyHash, composer, rowKeyHash, setKeyHash)
        }
        val setModifier = NodeSetters.setModifier
        RuntimeHelpers.set(composer, setModifier, rowMaterialized)
        val boxPolicy = Boxes.boxMeasurePolicy(Alignments.topStart, false)
        val boxKeyHash = composer.compoundKeyHash
        val boxLocals = composer.currentCompositionLocalMap
        val boxMaterialized = ModifierMaterializer.materialize(composer, base)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, setMeasurePolicy, boxPolicy)
        RuntimeHelpers.set(composer, setLocals, boxLocals)
        if (composer.inserting || composer.rememberedValue() != boxKeyHash) {
            C0_2.t(boxKeyHash, composer, boxKeyHash, setKeyHash)
        }
        RuntimeHelpers.set(composer, setModifier, boxMaterialized)
        val maxWidth = c_2.m(base, 300f)
        composer.startReplaceGroup(1319222679)
        var longPress = composer.rememberedValue()
        if (longPress === empty) {
            // The long-press action is built once around the menu flag; the plain click action
            // next to it is also remembered once.
            longPress = ToggleState(menuExpanded, 5)
            composer.updateRememberedValue(longPress)
        }
        val onLongPress = longPress as () -> Unit
        var click = C0_2.h(1319221446, composer, false)
        if (click === empty) {
            click = NoOpAction(8)
            composer.updateRememberedValue(click)
        }
        val onBubbleClick = click as () -> Unit
        composer.end(false)
        val bubbleModifier = a_2.g(maxWidth, false, onLongPress, onBubbleClick, 47)
        val bubbleColor: Long
        // A failed send wins over sender styling and uses errorContainer.
        if (isFailed) {
            composer.startReplaceGroup(1319227794)
            bubbleColor = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).errorContainer
            composer.end(false)
        } else if (isAgent) {
            composer.startReplaceGroup(1319230027)
            bubbleColor = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).primary
            composer.end(false)
        } else {
            composer.startReplaceGroup(1319231883)
            bubbleColor = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).surface
            composer.end(false)
        }
        // Only bubbles that are neither the agent's nor failed get the 1-unit shadow.
        val shadow = if (!isAgent && !isFailed) 1.toFloat() else 0f
        Surfaces.surface(
            bubbleModifier, shape, bubbleColor, 0L, 0f, shadow,
            ComposableLambdas.rememberComposableLambda(
                -275090050,
                BubbleContent(
                    replyInfo, isAgent, message, agentName, isImage, attachmentUri, bodyText, isFile, context, status,
                    menuExpanded, imagePreviewOpen,
                ),
                composer,
            ),
            composer, 12607488, 72,
        )
        // The dropdown sits in the same box as the bubble, so it anchors to it; its dismiss action
        // is built once around the menu flag.
        val expanded = menuExpanded.value
        composer.startReplaceGroup(1319470456)
        var dismiss = composer.rememberedValue()
        if (dismiss === empty) {
            dismiss = ToggleState(menuExpanded, 6)
            composer.updateRememberedValue(dismiss)
        }
        val onDismissMenu = dismiss as () -> Unit
        composer.end(false)
        // The menu content gets canReply, onCopy, the message, onReply and the menu flag.
        Menus.dropdownMenu(
            expanded, onDismissMenu, null, 0L, null, null, null, 0L, 0.0f, 0.0f,
            ComposableLambdas.rememberComposableLambda(
                -2085995852,
                BubbleMenu(canReply, onCopy, message, onReply, menuExpanded),
                composer,
            ),
            composer, 48,
        )
        // Closes the box and then the row, in reverse order of opening.
        composer.end(true)
        composer.end(true)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = MessageBubbleRestart(message, showTime, agentName, thread, canReply, onCopy, onReply, changed, 1)
    }
}

/**
 * Writes the value into the state; storeBooleanState does the same.
 */
fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Draws a settings section as an upper-cased heading over a card surface that holds the given
 * content. No argument is compared here, so skipping depends only on the caller's changed bits.
 */
fun SettingsSection(title: String, modifier: Modifier, content: ComposableLambda, composer: Composer, changed: Int) {
    composer.startRestartGroup(-1084589353)
    val currentModifier: Modifier
    // OR-ing 0x30 fills the modifier's slot so it always reads as unchanged; title and content are
    // judged only by what the caller passed.
    if (((changed or 0x30) and 0x93) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
        currentModifier = modifier
    } else {
        val base = EmptyModifier.instance
        val fillWidth = c_2.a
        val columnPolicy = Columns.columnMeasurePolicy(Arrangements.top, Alignments.start, composer, 0)
        val keyHash = composer.compoundKeyHash
        val locals = composer.currentCompositionLocalMap
        val materialized = ModifierMaterializer.materialize(composer, fillWidth)
        val factory = NodeSetters.constructor
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, NodeSetters.setMeasurePolicy, columnPolicy)
        RuntimeHelpers.set(composer, NodeSetters.setCompositionLocalMap, locals)
        val setKeyHash = NodeSetters.setCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            C0_2.t(keyHash, composer, keyHash, setKeyHash)
        }
        RuntimeHelpers.set(composer, NodeSetters.setModifier, materialized)
        // Upper-casing with Locale.ROOT keeps the heading the same on every device locale.
        val heading = title.uppercase(Locale.ROOT)
        val style = (composer.consume(TypographyLocals.localTypography) as Typography).labelMedium
        val colorsLocal = ColorSchemeLocals.localColorScheme
        val headingColor = (composer.consume(colorsLocal) as ColorScheme).primary
        Texts.text(
            heading, b_2.h(base, 4f, 8f), headingColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 48,
            0, 65528,
        )
        // The card uses the theme's medium shape and surfaceContainerLowest; content is wrapped in
        // SectionCardContent so it is placed inside the card.
        Surfaces.surface(
            fillWidth, (composer.consume(ShapesLocals.localShapes) as Shapes).medium,
            (composer.consume(colorsLocal) as ColorScheme).surfaceContainerLowest, 0L, 0.0f, 0.0f,
            ComposableLambdas.rememberComposableLambda(774898088, SectionCardContent(content, 0), composer),
            composer, 12582918, 120,
        )
        composer.end(true)
        currentModifier = base
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = ItemRestart(title, currentModifier, content, changed, 7)
    }
}

/**
 * Draws a settings row with title, body, an optional trailing slot and an optional divider.
 * Defaults bits 4, 8, 0x10, 0x20 and 0x40 stand for the modifier, trailing, click, long click and
 * divider. A defaulted parameter is filled with both bits so it reads as unchanged, and is then
 * replaced by EmptyModifier, null, null, null or false.
 */
fun SettingsRow(
    title: String,
    body: String,
    modifier: Modifier,
    trailing: ComposableLambda?,
    onClick: (() -> Unit)?,
    onLongClick: (() -> Unit)?,
    showDivider: Boolean,
    composer: Composer,
    changed: Int,
    defaults: Int,
) {
    composer.startRestartGroup(223070712)
    var dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if (composer.changed(title)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changed(body)) 32 else 16)
    }
    val modifierDefault = defaults and 4
    var currentModifier = modifier
    if (modifierDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changed(modifier)) 256 else 128)
    }
    val trailingDefault = defaults and 8
    var currentTrailing = trailing
    if (trailingDefault != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changedInstance(trailing)) 2048 else 1024)
    }
    val clickDefault = defaults and 0x10
    var currentOnClick = onClick
    if (clickDefault != 0) {
        dirty = dirty or 0x6000
    } else if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onClick)) 16384 else 8192)
    }
    val longClickDefault = defaults and 0x20
    var currentOnLongClick = onLongClick
    if (longClickDefault != 0) {
        dirty = dirty or 0x30000
    } else if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onLongClick)) 131072 else 65536)
    }
    val dividerDefault = defaults and 0x40
    var divider = showDivider
    if (dividerDefault != 0) {
        dirty = dirty or 0x180000
    } else if ((changed and 0x180000) == 0) {
        dirty = dirty or (if (composer.changed(showDivider)) 1048576 else 524288)
    }
    // Seven slots are checked; 599186 (0x92492) means every argument is unchanged and bit 0 is
    // clear.
    if ((dirty and 0x92493) == 599186 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val base = EmptyModifier.instance
        if (modifierDefault != 0) {
            currentModifier = base
        }
        if (trailingDefault != 0) {
            currentTrailing = null
        }
        if (clickDefault != 0) {
            currentOnClick = null
        }
        if (longClickDefault != 0) {
            currentOnLongClick = null
        }
        if (dividerDefault != 0) {
            divider = false
        }
        composer.startReplaceGroup(-519677983)
        val clickModifier: Modifier
        // Only rows with a click or long-click callback get an interactive modifier; plain rows
        // stay inert.
        if (currentOnClick == null && currentOnLongClick == null) {
            clickModifier = base
        } else {
            composer.startReplaceGroup(-519674747)
            // 16384 is the onClick slot's "changed" value, so the wrapped action is rebuilt only
            // when onClick changes. It may wrap null when only a long-click callback is given.
            val clickChanged = (dirty and 0xe000) == 16384
            var action = composer.rememberedValue()
            if (clickChanged || action === ComposerConstants.empty) {
                action = ClickAction(currentOnClick, 1)
                composer.updateRememberedValue(action)
            }
            val onRowClick = action as () -> Unit
            composer.end(false)
            clickModifier = a_2.g(base, false, currentOnLongClick, onRowClick, 47)
        }
        composer.end(false)
        val fillWidth = c_2.a
        // The caller's modifier comes first and is then extended, so caller settings take effect
        // before the row's own.
        val outer = currentModifier.then(fillWidth)
        val top = Arrangements.top
        val start = Alignments.start
        val outerPolicy = Columns.columnMeasurePolicy(top, start, composer, 0)
        val outerKeyHash = composer.compoundKeyHash
        val outerLocals = composer.currentCompositionLocalMap
        val outerMaterialized = ModifierMaterializer.materialize(composer, outer)
        val factory = NodeSetters.constructor
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        val setMeasurePolicy = NodeSetters.setMeasurePolicy
        RuntimeHelpers.set(composer, setMeasurePolicy, outerPolicy)
        val setLocals = NodeSetters.setCompositionLocalMap
        RuntimeHelpers.set(composer, setLocals, outerLocals)
        val setKeyHash = NodeSetters.setCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != outerKeyHash) {
            C0_2.t(outerKeyHash, composer, outerKeyHash, setKeyHash)
        }
        val setModifier = NodeSetters.setModifier
        RuntimeHelpers.set(composer, setModifier, outerMaterialized)
        // The click handling is chained after the minimum height and before the padding, so the
        // padded area is part of the touch target.
        val minHeight = c_2.e(fillWidth, Dimens.rowMinHeight, 0.0f, 2).then(clickModifier)
        val horizontalPadding = 16.toFloat()
        val verticalPadding = 12.toFloat()
        val rowModifier = b_2.h(minHeight, horizontalPadding, verticalPadding)
        val verticalAlignment = Alignments.centerVertically
        val rowPolicy = Rows.rowMeasurePolicy(Arrangements.start, verticalAlignment, composer, 48)
        val rowKeyHash = composer.compoundKeyHash
        val rowLocals = composer.currentCompositionLocalMap
        val rowMaterialized = ModifierMaterializer.materialize(composer, rowModifier)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, setMeasurePolicy, rowPolicy)
        RuntimeHelpers.set(composer, setLocals, rowLocals)
        if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
            C0_2.t(rowKeyHash, composer, rowKeyHash, setKeyHash)
        }
        RuntimeHelpers.set(composer, setModifier, rowMaterialized)
        if (!(1.0f > 0.0f)) {
            throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
        }
        // The text column takes the remaining width with weight 1 and adds end padding so it keeps
        // clear of the trailing content.
        val textModifier = b_2.k(LayoutWeightElement(1.0f, true), 0.0f, 0.0f, verticalPadding, 0.0f, 11)
        val textPolicy = Columns.columnMeasurePolicy(top, start, composer, 0)
        val textKeyHash = composer.compoundKeyHash
        val textLocals = composer.currentCompositionLocalMap
        val textMaterialized = ModifierMaterializer.materialize(composer, textModifier)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, setMeasurePolicy, textPolicy)
        RuntimeHelpers.set(composer, setLocals, textLocals)
        if (composer.inserting || composer.rememberedValue() != textKeyHash) {
            C0_2.t(textKeyHash, composer, textKeyHash, setKeyHash)
        }
        RuntimeHelpers.set(composer, setModifier, textMaterialized)
        val typographyLocal = TypographyLocals.localTypography
        // dirty and 0xe passes the title's own slot, as text is the first argument of the text
        // call.
        Texts.text(
            title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
            (composer.consume(typographyLocal) as Typography).titleSmall, composer, dirty and 0xe, 0, 65534,
        )
        Spacers.spacer(composer, c_2.c(base, 4f))
        val bodyStyle = (composer.consume(typographyLocal) as Typography).bodySmall
        val colorsLocal = ColorSchemeLocals.localColorScheme
        // (dirty shr 3) and 0xe moves the body's slot from the second position to the first for
        // the same reason.
        Texts.text(
            body, null, (composer.consume(colorsLocal) as ColorScheme).onSurfaceVariant, 0L, null, 0L, null, 0L, 0,
            false, 0, 0, bodyStyle, composer, (dirty shr 3) and 0xe, 0, 65530,
        )
        composer.end(true)
        composer.startReplaceGroup(150495574)
        if (currentTrailing != null) {
            // (dirty shr 9) and 0xe gives the trailing lambda its own change slot as its changed
            // argument.
            currentTrailing.invoke(composer, (dirty shr 9) and 0xe)
        }
        composer.end(false)
        composer.end(true)
        composer.startReplaceGroup(-445603338)
        // The divider is inset from the start by the row's horizontal padding, 16.
        if (divider) {
            Controls.divider(
                b_2.k(base, horizontalPadding, 0.0f, 0.0f, 0.0f, 14), 0.0f,
                (composer.consume(colorsLocal) as ColorScheme).outlineVariant, composer, 6, 2,
            )
        }
        composer.end(false)
        composer.end(true)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = SettingsRowRestart(
            title, body, currentModifier, currentTrailing, currentOnClick, currentOnLongClick, divider, changed,
            defaults,
        )
    }
}

/**
 * Wraps SettingsRow with a switch as trailing content. While the row is enabled, a tap on the row
 * runs a CheckToggle built from onCheckedChange and checked; a disabled row gets no row click.
 * Defaults bit 0x20 makes enabled true, and bit 0x40 makes the divider false.
 */
fun SettingsSwitchRow(
    title: String,
    body: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: EmptyModifier,
    enabled: Boolean,
    showDivider: Boolean,
    composer: Composer,
    changed: Int,
    defaults: Int,
) {
    composer.startRestartGroup(1250986760)
    var dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if (composer.changed(title)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changed(body)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changed(checked)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changedInstance(onCheckedChange)) 2048 else 1024)
    }
    // OR-ing 0x6000 fills the modifier's slot, so it never counts as changed.
    var dirtyAll = dirty or 0x6000
    val enabledDefault = defaults and 0x20
    // A defaulted enabled fills both the modifier and enabled slots (0x36000).
    if (enabledDefault != 0) {
        dirtyAll = 0x36000 or dirty
    } else if ((0x30000 and changed) == 0) {
        dirtyAll = dirtyAll or (if (composer.changed(enabled)) 131072 else 65536)
    }
    val dividerDefault = defaults and 0x40
    if (dividerDefault != 0) {
        dirtyAll = dirtyAll or 0x180000
    } else if ((0x180000 and changed) == 0) {
        dirtyAll = dirtyAll or (if (composer.changed(showDivider)) 1048576 else 524288)
    }
    var isEnabled = enabled
    var divider = showDivider
    val currentModifier: EmptyModifier
    if ((0x92493 and dirtyAll) == 599186 && composer.skipping) {
        composer.skipToGroupEnd()
        currentModifier = modifier
    } else {
        currentModifier = EmptyModifier.instance
        if (enabledDefault != 0) {
            isEnabled = true
        }
        if (dividerDefault != 0) {
            divider = false
        }
        composer.startReplaceGroup(-1541008254)
        val onRowClick: (() -> Unit)?
        if (isEnabled) {
            // The toggle is rebuilt when the onCheckedChange slot reports changed (2048) or the
            // checked slot reports changed (256), so it always carries the current value.
            composer.startReplaceGroup(-1541007461)
            val toggleChanged = (if ((dirtyAll and 0x1c00) == 2048) 1 else 0) or
                (if ((dirtyAll and 0x380) != 256) 0 else 1)
            var action = composer.rememberedValue()
            if (toggleChanged != 0 || action === ComposerConstants.empty) {
                action = CheckToggle(2, onCheckedChange, checked)
                composer.updateRememberedValue(action)
            }
            onRowClick = action as () -> Unit
            composer.end(false)
        } else {
            onRowClick = null
        }
        composer.end(false)
        // Title and body keep their slots. 0xc00 marks the remembered trailing lambda unchanged.
        // The shr 6 step moves the modifier's slot to SettingsRow's modifier slot, and the divider
        // slot is passed at the same position. Defaults 32 marks onLongClick as defaulted.
        SettingsRow(
            title, body, currentModifier,
            ComposableLambdas.rememberComposableLambda(
                -447842119,
                SwitchTrailing(onCheckedChange, checked, isEnabled),
                composer,
            ),
            onRowClick, null, divider, composer,
            (dirtyAll and 0xe) or 0xc00 or (dirtyAll and 0x70) or ((dirtyAll shr 6) and 0x380) or
                (dirtyAll and 0x380000),
            32,
        )
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = SwitchRowRestart(
            title, body, checked, onCheckedChange, currentModifier, isEnabled, divider, changed, defaults,
        )
    }
}

/**
 * Builds a Rect from a packed offset and size. Right is x plus width and bottom is y plus height.
 * Example: offset (10, 20) and size (30, 40) give (10, 20, 40, 60).
 */
fun rectOf(offset: Long, size: Long): Rect {
    val left = Offsets.x(offset)
    val top = Offsets.y(offset)
    val offsetX = Offsets.x(offset)
    val right = Sizes.width(size) + offsetX
    val offsetY = Offsets.y(offset)
    val bottom = Sizes.height(size) + offsetY
    return Rect(left, top, right, bottom)
}

/**
 * Draws the visitor page card as a pill surface centered in a box, and passes onCopy, onOpen and
 * the page, which may be null, to VisitorCardContent. Four slots are checked with mask 0x493 and
 * expected 1170.
 */
fun VisitorPageCard(
    page: VisitorPageDisplay?,
    onOpen: () -> Unit,
    onCopy: () -> Unit,
    modifier: Modifier,
    composer: Composer,
    changed: Int,
) {
    composer.startRestartGroup(809314660)
    if (((changed or (if (composer.changed(page)) 4 else 2) or (if (composer.changedInstance(onOpen)) 32 else 16) or
            (if (composer.changedInstance(onCopy)) 256 else 128) or (if (composer.changed(modifier)) 2048 else 1024))
            and 0x493) == 1170 && composer.skipping
    ) {
        composer.skipToGroupEnd()
    } else {
        // The caller's modifier is applied first and then extended.
        val boxModifier = modifier.then(c_2.a)
        val boxPolicy = Boxes.boxMeasurePolicy(Alignments.center, false)
        val keyHash = composer.compoundKeyHash
        val locals = composer.currentCompositionLocalMap
        val materialized = ModifierMaterializer.materialize(composer, boxModifier)
        val factory = NodeSetters.constructor
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, NodeSetters.setMeasurePolicy, boxPolicy)
        RuntimeHelpers.set(composer, NodeSetters.setCompositionLocalMap, locals)
        val setKeyHash = NodeSetters.setCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            C0_2.t(keyHash, composer, keyHash, setKeyHash)
        }
        RuntimeHelpers.set(composer, NodeSetters.setModifier, materialized)
        Surfaces.surface(
            null, RoundedShapes.pill, (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).surface,
            0L, 0.0f, 1f,
            ComposableLambdas.rememberComposableLambda(-1875197947, VisitorCardContent(onCopy, onOpen, page), composer),
            composer, 12779520, 89,
        )
        composer.end(true)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = VisitorPageCardRestart(page, onOpen, onCopy, modifier, changed)
    }
}

/**
 * Writes the value into the state; setBooleanState does the same.
 */
fun storeBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Returns the text color for a bubble. Error takes precedence over own messages: onErrorContainer
 * for errors, onPrimary for own messages, and onSurface otherwise. The branches sit inside one
 * outer replace group, so the call can be made conditionally by its callers.
 */
fun bubbleTextColor(isMine: Boolean, isError: Boolean, composer: Composer): Long {
    composer.startReplaceGroup(-1155830470)
    val color: Long
    if (isError) {
        composer.startReplaceGroup(1897898611)
        color = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onErrorContainer
        composer.end(false)
    } else if (isMine) {
        composer.startReplaceGroup(1897900524)
        color = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onPrimary
        composer.end(false)
    } else {
        composer.startReplaceGroup(1897902060)
        color = (composer.consume(ColorSchemeLocals.localColorScheme) as ColorScheme).onSurface
        composer.end(false)
    }
    composer.end(false)
    return color
}

/**
 * Returns true at the first character that is a letter or has a code of 128 or above. Empty text
 * and ASCII digits, spaces or punctuation give false. Example: "12:30" gives false, while "a1" and
 * "é" give true.
 */
fun containsLetterOrNonAscii(text: String): Boolean {
    for (i in 0 until text.length) {
        val ch = text[i]
        if (ch.code >= 128 || Character.isLetter(ch)) {
            return true
        }
    }
    return false
}

fun alignedScrollOffset(position: Int, start: Int, end: Int, reversed: Boolean): Int {
    // With an empty or inverted range, reversed gives 0 and forward gives end − start, which is
    // zero or negative.
    if (start >= end) {
        if (reversed) {
            return 0
        }
        return end - start
    }
    // Forward, a position at or after start gives position − start. Example: start 10, end 30,
    // position 15 gives 5. Reversed, a position below end − start is returned as it is.
    if (if (!reversed) start <= position else end - start > position) {
        if (!reversed) {
            return position - start
        }
    } else {
        // Forward, a position below start gives 0 when end − start is no more than the position,
        // for example start 5, end 8, position 4. Reversed, a start above the position gives end −
        // start, for example start 50, end 60, position 20 gives 10.
        if (if (reversed) start > position else end - start <= position) {
            if (!reversed) {
                return 0
            }
            return end - start
        }
        // Reversed with the position at or past both start and the span gives position − start.
        // Example: start 10, end 30, position 25 gives 15. The remaining forward case returns the
        // position itself.
        if (reversed) {
            return position - start
        }
    }
    return position
}

/**
 * Reads an optional Bundle field with the same size-then-jump scheme, and returns null for a zero
 * size. The jump keeps the parcel aligned even if the bundle read stopped early.
 */
fun createBundle(parcel: Parcel, header: Int): Bundle? {
    val size = readSize(parcel, header)
    val dataPosition = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val bundle = parcel.readBundle()
    parcel.setDataPosition(dataPosition + size)
    return bundle
}

/**
 * Reads an optional Parcelable through its creator and returns null when the field size is zero.
 * Afterwards it sets the position to the field end, so a creator that reads fewer bytes than
 * declared does not throw off the fields that follow.
 */
fun <T : Parcelable> createParcelable(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): T? {
    val size = readSize(parcel, header)
    val dataPosition = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val value = creator.createFromParcel(parcel)
    parcel.setDataPosition(dataPosition + size)
    return value
}
