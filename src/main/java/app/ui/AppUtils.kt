/*
 * Holds small helpers shared across the app's UI: a four-tab bottom navigation bar, numeric clamps
 * that reject an empty range, serializer and Bundle wrappers, label resolution and writers that
 * put length-prefixed fields into a Parcel. The Parcel writers share one layout. beginWriteHeader
 * writes an id word and a zero size, then returns the data start. The caller writes the payload,
 * and endParcelField goes back to patch the real size. So each begin call must be matched by one
 * endParcelField call, passing its returned position, before the next field starts.
 */
package app.ui

import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Quickreply
import androidx.compose.material.icons.filled.Radar
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Quickreply
import androidx.compose.material.icons.outlined.Radar
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.activity.result.ActivityResult as ParcelableResult
import app.chat.ui2.PageFields
import java.io.IOException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable

const val DEFAULT_LEFT = 0

const val DEFAULT_TOP = 0

const val DEFAULT_RIGHT = 0

@Composable
fun DrawWithContent(modifier: Modifier, onDraw: DrawScope.() -> Unit) {
    Spacer(modifier.drawBehind(onDraw))
}

fun <T> listSerializer(elementSerializer: KSerializer<T>): KSerializer<List<T>> =
    ListSerializer(elementSerializer)

fun <K, V> mapSerializer(
    keySerializer: KSerializer<K>,
    valueSerializer: KSerializer<V>,
): KSerializer<Map<K, V>> = MapSerializer(keySerializer, valueSerializer)

@Composable
fun MainNavigationBar(
    currentRoute: String,
    unreadCount: Int,
    onInbox: () -> Unit,
    onRadar: () -> Unit,
    onCanned: () -> Unit,
    onSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Setting indicatorColor to transparent hides the selection pill, so only the icon and label
    // colours show which tab is selected.
    val colors = NavigationBarItemDefaults.colors(
        selectedIconColor = MaterialTheme.colorScheme.primary,
        selectedTextColor = MaterialTheme.colorScheme.primary,
        indicatorColor = Color.Transparent,
        unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
        unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    NavigationBar(
        modifier = modifier,
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        // Each tab is selected only when currentRoute equals its literal route string exactly; an
        // unknown route leaves all four tabs unselected. Only this Inbox tab is given a badge
        // count.
        MainNavigationItem(
            selected = currentRoute == "inbox",
            onClick = onInbox,
            selectedIcon = Icons.Filled.Email,
            unselectedIcon = Icons.Outlined.Email,
            label = "Inbox",
            colors = colors,
            badgeCount = unreadCount,
        )
        MainNavigationItem(
            selected = currentRoute == "radar",
            onClick = onRadar,
            selectedIcon = Icons.Filled.Radar,
            unselectedIcon = Icons.Outlined.Radar,
            label = "Radar",
            colors = colors,
        )
        MainNavigationItem(
            selected = currentRoute == "canned",
            onClick = onCanned,
            selectedIcon = Icons.Filled.Quickreply,
            unselectedIcon = Icons.Outlined.Quickreply,
            label = "Canned",
            colors = colors,
        )
        MainNavigationItem(
            selected = currentRoute == "settings",
            onClick = onSettings,
            selectedIcon = Icons.Filled.Settings,
            unselectedIcon = Icons.Outlined.Settings,
            label = "Settings",
            colors = colors,
        )
    }
}

@Composable
fun RowScope.MainNavigationItem(
    selected: Boolean,
    onClick: () -> Unit,
    selectedIcon: ImageVector,
    unselectedIcon: ImageVector,
    label: String,
    colors: NavigationBarItemColors,
    badgeCount: Int = 0,
) {
    // The icon tint fades over 180 ms between primary and onSurfaceVariant when selection changes,
    // rather than switching at once; this tint is what the Icon below draws with.
    val iconColor by animateColorAsState(
        targetValue = if (selected) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
        animationSpec = tween(durationMillis = 180),
    )
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = {
            BadgedBox(badge = { if (badgeCount > 0) Badge { Text(badgeCount.toString()) } }) {
                Icon(
                    imageVector = if (selected) selectedIcon else unselectedIcon,
                    contentDescription = label,
                    tint = iconColor,
                )
            }
        },
        label = { Text(label) },
        colors = colors,
    )
}

/**
 * Returns value limited to the closed range [minimumValue, maximumValue], e.g. clampInt(15, 0, 10)
 * gives 10 and clampInt(-3, 0, 10) gives 0. Equal bounds are allowed and always return that bound;
 * a minimum above the maximum throws before value is checked. The Long, Float and Double versions
 * below follow the same steps.
 */
fun clampInt(
    value: Int,
    minimumValue: Int,
    maximumValue: Int,
): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (value < minimumValue) return minimumValue
    return if (value > maximumValue) maximumValue else value
}

fun clampLong(
    value: Long,
    minimumValue: Long,
    maximumValue: Long,
): Long {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (value < minimumValue) return minimumValue
    return if (value > maximumValue) maximumValue else value
}

fun clampFloat(
    value: Float,
    minimumValue: Float,
    maximumValue: Float,
): Float {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (value < minimumValue) return minimumValue
    return if (value > maximumValue) maximumValue else value
}

fun clampDouble(
    value: Double,
    minimumValue: Double,
    maximumValue: Double,
): Double {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (value < minimumValue) return minimumValue
    return if (value > maximumValue) maximumValue else value
}

/**
 * Clamps through the range's own lessThanOrEquals rather than the < operator, so the range decides
 * how values compare. With 0f..1f, 1.5f becomes 1f and 0.4f is returned unchanged. A range whose
 * start is above its end throws.
 */
fun clampFloatRange(
    value: Float,
    range: ClosedFloatingPointRange<Float>,
): Comparable<*> {
    val start = range.start
    val endInclusive = range.endInclusive
    if (start <= endInclusive) {
        return if (range.lessThanOrEquals(value, start) && !range.lessThanOrEquals(start, value)) start else if (range.lessThanOrEquals(endInclusive, value) && !range.lessThanOrEquals(value, endInclusive)) endInclusive else value
    }
    throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> nullableSerializer(serializer: KSerializer<T>): KSerializer<T?> {
    return if (serializer.descriptor.isNullable) serializer as KSerializer<T?> else serializer.nullable
}

@Suppress("DEPRECATION")
fun getParcelableCompat(
    key: String?,
    bundle: Bundle,
): Any? {
    // From API 34 the typed getParcelable overload is used. Older versions read an untyped
    // Parcelable and return it only if it is an ActivityResult, so a value of any other type under
    // the key yields null.
    if (Build.VERSION.SDK_INT >= 34) return bundle.getParcelable(key, ParcelableResult::class.java)
    val obj = bundle.getParcelable<Parcelable>(key)
    return if (obj is ParcelableResult) obj else null
}

/**
 * Maps each single-bit value from 1 to 256 to its bit position, e.g. 16 gives 4. Zero, any other
 * number and any combination of bits such as 3 throw instead.
 */
fun typeToIndex(type: Int): Int {
    return when (type) {
        1 -> 0
        2 -> 1
        4 -> 2
        8 -> 3
        16 -> 4
        32 -> 5
        64 -> 6
        128 -> 7
        256 -> 8
        else -> throw IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=$type")
    }
}

fun hasUniformCorners(rect: RoundRect): Boolean {
    val topLeft = rect.topLeftCornerRadius
    // True only when every x and y radius of all four corners equals the top-left x radius.
    // Corners that are elliptical, or circular but of different sizes, give false.
    return topLeft.x == topLeft.y &&
        topLeft.x == rect.topRightCornerRadius.x && topLeft.x == rect.topRightCornerRadius.y &&
        topLeft.x == rect.bottomRightCornerRadius.x && topLeft.x == rect.bottomRightCornerRadius.y &&
        topLeft.x == rect.bottomLeftCornerRadius.x && topLeft.x == rect.bottomLeftCornerRadius.y
}

fun resolveLabel(
    defaultLabel: String?,
    secondaryLabel: String?,
    primaryLabel: String?,
    content: String?,
): PageFields {
    // The primary label wins over the default one. Example: default "A", primary "B", no content
    // gives ("B", null), and secondaryLabel is dropped. With primary null, or equal to "A",
    // secondaryLabel is kept. Content, when present, always becomes the second field.
    val label: String? = primaryLabel ?: defaultLabel
    val secondary: String? =
        if (content != null) {
            content
        } else {
            if (primaryLabel != null && primaryLabel != defaultLabel) {
                return PageFields(label, null)
            }
            secondaryLabel
        }
    return PageFields(label, secondary)
}

fun withStep(range: IntRange, step: Int): IntProgression {
    // Only the step's size comes from the caller; its sign follows the range's direction. For 10
    // downTo 1 with step 3 the result runs 10, 7, 4, 1. A zero or negative step throws.
    if (step <= 0) throw IllegalArgumentException("Step must be positive, was: $step.")
    return IntProgression.fromClosedRange(range.first, range.last, if (range.step > 0) step else -step)
}

fun rangeUntil(from: Int, to: Int): IntRange {
    // to - 1 would overflow when to is Int.MIN_VALUE, so that case returns an empty range.
    // Otherwise the end is exclusive: rangeUntil(2, 5) covers 2, 3 and 4.
    return if (to <= Int.MIN_VALUE) {
        IntRange.EMPTY
    } else IntRange(from, to - 1)
}

fun writeBundleField(
    addr: Parcel,
    pos: Int,
    bundle: Bundle?,
) {
    // A null bundle writes nothing, not even a header, so the field is absent from the parcel. The
    // other field writers below skip null the same way.
    if (bundle == null) return
    val header = beginWriteHeader(addr, pos)
    addr.writeBundle(bundle)
    endParcelField(addr, header)
}

fun writeParcelableField(
    addr: Parcel,
    pos: Int,
    value: Parcelable?,
    flags: Int,
) {
    if (value == null) return
    val header = beginWriteHeader(addr, pos)
    value.writeToParcel(addr, flags)
    endParcelField(addr, header)
}

fun writeStringField(
    addr: Parcel,
    pos: Int,
    value: String?,
) {
    if (value == null) return
    val header = beginWriteHeader(addr, pos)
    addr.writeString(value)
    endParcelField(addr, header)
}

fun writeParcelableArrayField(
    addr: Parcel,
    pos: Int,
    vals: Array<Parcelable?>?,
    flags: Int,
) {
    // Layout after the header: the element count, then for each element either 0 for null or a
    // size int followed by the element's bytes.
    if (vals == null) return
    val header = beginWriteHeader(addr, pos)
    val length = vals.size
    addr.writeInt(length)
    for (i in 0 until length) {
        val item = vals[i]
        if (item == null) {
            addr.writeInt(0)
        } else {
            // Each element is prefixed by its size, patched in after the element is written.
            val sizePosition = addr.dataPosition()
            // The 1 is only a placeholder that reserves the size slot; it is overwritten below
            // once the element's byte length is known.
            addr.writeInt(1)
            val elementStart = addr.dataPosition()
            item.writeToParcel(addr, flags)
            val elementEnd = addr.dataPosition()
            addr.setDataPosition(sizePosition)
            addr.writeInt(elementEnd - elementStart)
            addr.setDataPosition(elementEnd)
        }
    }
    endParcelField(addr, header)
}

// Writes a field header with a placeholder size and returns where the field's data starts.
fun beginWriteHeader(addr: Parcel, id: Int): Int {
    // The or with -65536 keeps the low 16 bits of id and sets every bit above them, so an id only
    // survives intact if it fits in 16 bits. The zero after it is the size slot that
    // endParcelField fills in.
    addr.writeInt(id or -65536)
    addr.writeInt(0)
    return addr.dataPosition()
}

// Replaces the placeholder size written by beginWriteHeader with the field's real size.
fun endParcelField(addr: Parcel, start: Int) {
    val end = addr.dataPosition()
    // The size slot sits in the four bytes just before start, which is the position
    // beginWriteHeader returned. Returning to end afterwards lets the next field be appended after
    // this one rather than on top of it.
    addr.setDataPosition(start - 4)
    addr.writeInt(end - start)
    addr.setDataPosition(end)
}

// Writes a header that packs the field id and its size into a single int.
fun writeFieldHeader(addr: Parcel, id: Int, size: Int) {
    // No size patching happens here, so size must already be known and small enough to fit in the
    // upper 16 bits.
    addr.writeInt(id or (size shl 16))
}

@Throws(IOException::class)
fun StringBuilder.appendValue(
    obj: Any?,
    transform: ((Any?) -> CharSequence)?,
) {
    // A transform, when given, takes priority over the type checks for every value, null included.
    if (transform != null) {
        append(transform(obj))
        return
    }
    if (obj == null || obj is CharSequence) {
        // A null value goes through StringBuilder.append(CharSequence), which appends the text
        // "null".
        append(obj as CharSequence?)
        return
    }
    // A Char is appended as a single character; any other type falls through to its toString().
    if (obj is Char) {
        append(obj)
        return
    }
    append(obj.toString())
}
