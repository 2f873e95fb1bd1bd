/*
 * Decides line breaks for flow layouts one item at a time, using sizes held in a shared
 * MeasureCache. breakLines checks whether an item fits the current line. If it does not,
 * breakLines retries the item on a fresh line. It also checks whether the cache's overflow item
 * still fits, and recurses once more to place it. measureLine turns a finishing break into a
 * LineResult for the cached first or last item.
 */
package ui.layout

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import app.density.BreakResult
import kotlin.math.max

// Packed sizes hold the main axis size in the high 32 bits and the cross axis size in the low 32 bits
class LineBreaker(private val cache: MeasureCache, private val constraints: Long, private val mainAxisSpacing: Int, private val crossAxisSpacing: Int) {
    /**
     * Returns null unless the break finished the walk and a cached item is available.
     */
    fun measureLine(breakResult: BreakResult, lineHasItem: Boolean, lineIndex: Int, crossAxisTotal: Int, remainingMainAxis: Int, itemsInLine: Int): LineResult? {
        if (breakResult.finished) {
            val mode = t.i_2.b(2)
            val lineResult: LineResult?
            if (mode != 0 && mode != 1) {
                if (mode != 2 && mode != 3) {
                    throw NoWhenBranchMatchedException()
                }
                val item: Measurable?
                val size: q.h_2?
                val placeable: Placeable?
                if (lineHasItem) {
                    // With lineHasItem the first captured item is used. Otherwise the last is
                    // used, and only while lineIndex >= -1 and crossAxisTotal >= 0.
                    item = cache.firstMeasurable
                    size = cache.firstSize
                    placeable = cache.firstPlaceable
                } else {
                    item = if (lineIndex >= -1 && crossAxisTotal >= 0) cache.lastMeasurable else null
                    size = cache.lastSize
                    placeable = cache.lastPlaceable
                }
                // The non-null assertion relies on the cache holding a size wherever it holds a
                // measurable.
                lineResult = if (item != null) LineResult(item, placeable, size!!.a) else null
            } else {
                lineResult = null
            }
            if (lineResult != null) {
                // False when lineIndex is negative, or when itemsInLine is nonzero and the main size
                // exceeds remainingMainAxis. For example, size 50 against 40 with itemsInLine 1
                // gives false.
                lineResult.fitsInLine = !(lineIndex < 0 || itemsInLine != 0 &&
                    (remainingMainAxis - (lineResult.size shr 32).toInt() < 0 || itemsInLine >= Int.MAX_VALUE))
                return lineResult
            }
        }
        return null
    }

    /**
     * success tells the caller that a new line starts before this item; finished tells it to stop
     * walking items.
     */
    fun breakLines(
        hasNext: Boolean,
        itemsInLine: Int,
        remaining: Long,
        itemSize: q.h_2?,
        lineIndex: Int,
        crossAxisTotal: Int,
        lineCrossAxisSize: Int,
        isOverflowCheck: Boolean,
        isEllipsisCheck: Boolean,
    ): BreakResult {
        // The cross size used once the current line is counted; it is passed on when the item
        // moves to the next line.
        val crossAxisWithLine = crossAxisTotal + lineCrossAxisSize
        // With no item left, the caller's line closes and the walk ends.
        if (itemSize == null) return BreakResult(success = true, finished = true)
        if (lineIndex < Int.MAX_VALUE) {
            val packedSize = itemSize.a
            // The item must fit the remaining cross space in the low bits; otherwise control falls
            // through to the final result, which ends the walk.
            if ((remaining and 0xFFFFFFFFL).toInt() - (packedSize and 0xFFFFFFFFL).toInt() >= 0) {
                // When the line already holds items, overflowing the main axis means a break; for
                // example, 10 remaining against an item of 50 with two items in the line breaks.
                if (itemsInLine != 0 && (itemsInLine >= Int.MAX_VALUE || (remaining shr 32).toInt() - (packedSize shr 32).toInt() < 0)) {
                    // Inside a retry, a second break means the item doesn't fit even on a new
                    // line, so the walk ends.
                    if (isOverflowCheck) {
                        return BreakResult(success = true, finished = true)
                    }
                    // The item starts a new line: retry it there
                    val nextLineRemaining = q.h_2.a(X0.a_2.h(constraints), (remaining and 0xFFFFFFFFL).toInt() - crossAxisSpacing - lineCrossAxisSize)
                    // Drops the leading spacing, because the item would open the new line.
                    val itemSizeWithoutSpacing = q.h_2.a((packedSize shr 32).toInt() - mainAxisSpacing, (packedSize and 0xFFFFFFFFL).toInt())
                    val breakResult = breakLines(hasNext, 0, nextLineRemaining, q.h_2(itemSizeWithoutSpacing), lineIndex + 1, crossAxisWithLine, 0, true, false)
                    // A break always succeeds here; finished depends on whether the item fits on
                    // the new line.
                    return BreakResult(success = true, finished = breakResult.finished)
                }
                val itemCrossSize = (packedSize and 0xFFFFFFFFL).toInt()
                val crossWithItem = max(lineCrossAxisSize, itemCrossSize) + crossAxisTotal
                // During the ellipsis retry, the overflow item itself is being placed, so no
                // further overflow item is looked up.
                val overflowSize = if (isEllipsisCheck) null else cache.overflowSize(lineIndex, hasNext, crossWithItem)
                // Checks that this item, its spacing and the overflow item all fit in the
                // remaining main space.
                if (overflowSize != null && (itemsInLine + 1 >= Int.MAX_VALUE ||
                        (remaining shr 32).toInt() - (packedSize shr 32).toInt() - mainAxisSpacing - (overflowSize.a shr 32).toInt() < 0)) {
                    if (isEllipsisCheck) {
                        return BreakResult(success = true, finished = true)
                    }
                    // Places the overflow item on the next line, with the cross space reduced by
                    // this line's size and spacing.
                    val breakResult = breakLines(
                        false,
                        0,
                        q.h_2.a(X0.a_2.h(constraints), (remaining and 0xFFFFFFFFL).toInt() - crossAxisSpacing - max(lineCrossAxisSize, itemCrossSize)),
                        overflowSize,
                        lineIndex + 1,
                        crossWithItem,
                        0,
                        true,
                        true
                    )
                    // Breaks here only if the overflow item ends the walk on its new line.
                    return BreakResult(success = breakResult.finished, finished = breakResult.finished)
                }
                // The item fits on this line with no break.
                return BreakResult(success = false, finished = false)
            }
        }
        // Also reached when lineIndex is Int.MAX_VALUE or the item exceeds the cross space.
        return BreakResult(success = true, finished = true)
    }
}
