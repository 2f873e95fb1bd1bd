/*
 * Lays out children in wrapping lines through Compose's Layout, using a measure policy that shares
 * one MeasureCache with line breaking. intrinsicCrossAxisSize walks the children with two size
 * functions. It spends each item's main size on the current line and asks LineBreaker, one item
 * ahead, whether the next item starts a new line. It sums line cross sizes as each line closes.
 * measureItem measures one child, or only queries its sizes when the child has a weight.
 */
package ui.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import kotlin.math.max

/**
 * One alignment instance shared by the measurer of every FlowLayout.
 */
val defaultItemAlignment = FlowItemAlignment()

@Composable
fun FlowLayout(
    modifier: Modifier = Modifier,
    horizontalArrangement: HorizontalArrangement,
    verticalArrangement: VerticalArrangement,
    maxItemsInEachRow: Int = Int.MAX_VALUE,
    maxLines: Int = Int.MAX_VALUE,
    arrangement: ArrangementSpec = ArrangementSpec.Default,
    content: @Composable () -> Unit,
) {
    // Remembered once, so the measurer and line breaking share the sizes captured across measure
    // passes. The measurer is built again when the arrangements change.
    val measureCache = remember { MeasureCache() }
    // Each axis's spacing is read from its own arrangement, so the spacing changes together with
    // the arrangement.
    val measurePolicy = remember(measureCache, horizontalArrangement, verticalArrangement) {
        ItemMeasurer(
            horizontalArrangement,
            verticalArrangement,
            horizontalArrangement.spacing,
            defaultItemAlignment,
            verticalArrangement.spacing,
            measureCache
        )
    }
    // Layout's multi-content overload takes a list of composables; this list holds the single
    // content slot, built again for a new content lambda.
    val contents = remember(content) {
        val list = ArrayList<@Composable () -> Unit>()
        list.add { content() }
        t.i_2.b(2)
        list
    }
    Layout(
        contents = contents,
        modifier = modifier,
        measurePolicy = measurePolicy
    )
}

// Returns the packed pair of total cross axis size and the number of items that fit
fun intrinsicCrossAxisSize(
    children: List<Measurable>,
    mainAxisSize: (Measurable, Int, Int) -> Int,
    crossAxisSize: (Measurable, Int, Int) -> Int,
    mainAxisAvailable: Int,
    mainAxisSpacing: Int,
    crossAxisSpacing: Int,
    overflowState: MeasureCache,
): Long {
    // With no children, both the cross size and the item count are zero.
    if (children.isEmpty()) {
        return q.h_2.a(0, 0)
    }
    val constraints = O4.d_2.c(0, mainAxisAvailable, 0, Int.MAX_VALUE)
    val lineBreaker = LineBreaker(overflowState, constraints, mainAxisSpacing, crossAxisSpacing)
    val first = children.getOrNull(0)
    // The first item's cross size is asked for with the full main axis size, and its main size
    // then uses that cross size; the loop repeats this for each look-ahead item.
    var nextCrossAxisSize = if (first != null) crossAxisSize(first, 0, mainAxisAvailable) else 0
    var nextMainAxisSize = if (first != null) mainAxisSize(first, 0, nextCrossAxisSize) else 0
    val hasMore = children.size > 1
    val available = q.h_2.a(mainAxisAvailable, Int.MAX_VALUE)
    val firstSize = if (first == null) null else q.h_2(q.h_2.a(nextMainAxisSize, nextCrossAxisSize))
    var totalCrossAxisSize = 0
    var lineCrossAxisSize = 0
    // If breakLines finishes before the first item is counted, only the cache's overflow item is
    // reported: its low 32 bits as the cross size, with zero items.
    if (lineBreaker.breakLines(hasMore, 0, available, firstSize, 0, 0, 0, false, false).finished) {
        val overflowSize = overflowState.overflowSize(0, first != null, 0)
        return q.h_2.a(if (overflowSize != null) (overflowSize.a and 0xFFFFFFFFL).toInt() else 0, 0)
    }
    val size = children.size
    // The main axis space still free on the current line; it is reset to the full size after each
    // break.
    var remaining = mainAxisAvailable
    var index = 0
    var lastIndex = 0
    var lineStart = 0
    var lineIndex = 0
    while (index < size) {
        // Spends the current item's size, which includes its leading spacing unless the item opens
        // a line.
        remaining -= nextMainAxisSize
        val nextIndex = index + 1
        lineCrossAxisSize = max(lineCrossAxisSize, nextCrossAxisSize)
        val next = children.getOrNull(nextIndex)
        nextCrossAxisSize = if (next != null) crossAxisSize(next, nextIndex, mainAxisAvailable) else 0
        // The look-ahead size includes spacing because the item would follow another on the same
        // line. For example, with 100 available, spacing 10 and three items 40 long: after the
        // first, 60 remains and the next costs 50. After the second, 10 cannot hold 50, so
        // breakLines reports a break before the third.
        nextMainAxisSize = if (next != null) mainAxisSize(next, nextIndex, nextCrossAxisSize) + mainAxisSpacing else 0
        // Tells breakLines whether any item follows the look-ahead item.
        val hasNext = index + 2 < children.size
        index = nextIndex
        val itemsInLine = index - lineStart
        val remainingSize = q.h_2.a(remaining, Int.MAX_VALUE)
        val nextSize = if (next == null) null else q.h_2(q.h_2.a(nextMainAxisSize, nextCrossAxisSize))
        val breakResult = lineBreaker.breakLines(hasNext, itemsInLine, remainingSize, nextSize, lineIndex, totalCrossAxisSize, lineCrossAxisSize, false, false)
        if (breakResult.success) {
            // Adds the closed line's cross size plus spacing; the return removes the spacing left
            // after the last line.
            totalCrossAxisSize = lineCrossAxisSize + crossAxisSpacing + totalCrossAxisSize
            // measureLine yields a result only when the break finishes the walk.
            val lineResult = lineBreaker.measureLine(breakResult, next != null, lineIndex, totalCrossAxisSize, remaining, itemsInLine)
            // The next item starts a line, so it carries no leading spacing
            nextMainAxisSize -= mainAxisSpacing
            lineIndex++
            if (breakResult.finished) {
                // On the final line, an overflow item that doesn't fit the line adds its cross
                // size and spacing to the total.
                if (lineResult != null && !lineResult.fitsInLine) {
                    totalCrossAxisSize += (lineResult.size and 0xFFFFFFFFL).toInt() + crossAxisSpacing
                }
                lastIndex = index
                break
            }
            remaining = mainAxisAvailable
            lineStart = index
            lineCrossAxisSize = 0
        }
        lastIndex = index
    }
    // Subtracts the single trailing cross spacing; lastIndex is the count of items walked.
    return q.h_2.a(totalCrossAxisSize - crossAxisSpacing, lastIndex)
}

// Weighted items are sized from their intrinsics instead of being measured
fun measureItem(measurable: Measurable, measurer: ItemMeasurer, constraints: Constraints, onPlaced: (Placeable) -> Unit): Long {
    // Only zero-weight items are measured and passed to onPlaced, so callers get no placeable for
    // weighted items.
    if (weightOf(parentDataOf(measurable)) == 0.0f) {
        parentDataOf(measurable)
        val placeable = measurable.measure(constraints)
        onPlaced(placeable)
        return q.h_2.a(placeable.j0(), placeable.i0())
    }
    // Queried with an unbounded limit; the value returned then bounds the second query.
    val mainAxisSize = measurable.a0(Int.MAX_VALUE)
    return q.h_2.a(mainAxisSize, measurable.f0(mainAxisSize))
}
