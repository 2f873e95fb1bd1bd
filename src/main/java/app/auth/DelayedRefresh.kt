package app.auth

import kotlinx.coroutines.delay

/** Waits a second, then reloads the radar; a failed reload is ignored. */
internal suspend fun RadarVisitorRepository.delayedRefresh() {
    delay(1_000)
    // runCatching also swallows a CancellationException thrown inside loadRadar.
    runCatching { loadRadar() }
}
