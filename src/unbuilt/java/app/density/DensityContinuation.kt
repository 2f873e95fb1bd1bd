/*
 * Wraps a suspended caller's continuation so it can also serve as a Density, delegating to a
 * SwipableDensityContinuation, and can run timed layout waits. setStateAndAwait records a new
 * AppLayout and parks on a continuation that the timer in runWithTimeout can fail with
 * DensityTimeoutException. runWithTimeoutOrNull turns that failure into null. When this object is
 * resumed, it first removes itself from the context's pendingDensityContinuations while holding
 * that list's lock, then forwards the result to mainContinuation.
 */
package app.density

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class DensityContinuation<R>(
    val densityContext: SwipableDensityContinuation,
    val mainContinuation: CancellableContinuation<R>
) : Density by densityContext, Continuation<R> {
    /**
     * The wait currently parked by setStateAndAwait, which the timeout resumes with a failure.
     */
    var activeContinuation: CancellableContinuation<SwipableDensityResult>? = null
    var currentState: AppLayout = AppLayout.Main

    // Half of the amount by which the minimum touch target exceeds the bounds, per axis.
    val centerOffset: Offset
        get() {
            val minimumSize = viewConfiguration.minimumTouchTargetSize.toSize()
            val boundsSize = densityContext.boundsSize
            // With a minimum size of 48×48 and bounds of 40×60, the result is (4, 0): the axis
            // where the bounds are already larger is clamped to zero.
            return Offset(
                (minimumSize.width - boundsSize.width).coerceAtLeast(0f) / 2f,
                (minimumSize.height - boundsSize.height).coerceAtLeast(0f) / 2f
            )
        }

    val viewConfiguration: ViewConfiguration
        get() = densityContext.requireLayoutNode().viewConfiguration

    /**
     * Stores the new state and parks the caller; the wait ends only when activeContinuation is
     * resumed, for example by the timeout in runWithTimeout, or when the caller is cancelled.
     */
    suspend fun setStateAndAwait(state: AppLayout): SwipableDensityResult =
        suspendCancellableCoroutine { continuation ->
            currentState = state
            activeContinuation = continuation
        }

    suspend fun <T> runWithTimeout(timeMillis: Long, block: suspend DensityContinuation<R>.() -> T): T {
        // A non-positive timeout fails the pending wait at once, before the timer is started, and
        // lets it go so the timer does not resume it again.
        if (timeMillis <= 0L) {
            activeContinuation?.resumeWith(Result.failure(DensityTimeoutException(timeMillis)))
            activeContinuation = null
        }
        // When it fires, the timer fails whichever wait is pending at that moment, including one
        // started inside block after this launch.
        val timeoutJob = densityContext.coroutineScope.launch {
            delay(timeMillis)
            activeContinuation?.resumeWith(Result.failure(DensityTimeoutException(timeMillis)))
        }
        try {
            return block()
        } finally {
            // Cancelling in finally stops the timer whether block returns or throws, so no late
            // timeout follows a finished block.
            timeoutJob.cancel(DensityTimeoutCancellation)
        }
    }

    suspend fun <T> runWithTimeoutOrNull(timeMillis: Long, block: suspend DensityContinuation<R>.() -> T): T? {
        return try {
            // Only DensityTimeoutException becomes null; any other failure, and cancellation,
            // still propagate.
            runWithTimeout(timeMillis, block)
        } catch (e: DensityTimeoutException) {
            null
        }
    }

    /**
     * Pixels become dp by dividing by density: 84f at density 2 gives 42.dp.
     */
    override fun Float.toDp(): Dp = (this / density).dp

    /**
     * 10.dp at density 2.5 gives 25f.
     */
    override fun Dp.toPx(): Float = density * value

    override fun resumeWith(result: Result<R>) {
        // Locking the shared list keeps the removal from racing with other threads that touch it.
        synchronized(densityContext.pendingDensityContinuations) {
            densityContext.pendingDensityContinuations.remove(this)
        }
        mainContinuation.resumeWith(result)
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
