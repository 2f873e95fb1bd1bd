/*
 * Unblocks a visitor, marking it in mutatingVisitorId during the call and clearing that mark on
 * success or ApiException; success also sets a notice.
 */
package app.radar

import app.auth.ApiException
import app.radar.RadarViewModel.Companion.merge
import kotlinx.coroutines.flow.update

suspend fun visitorUnblockJob(viewModel: RadarViewModel, visitorId: String) {
    viewModel._uiState.update { it.copy(mutatingVisitorId = visitorId, error = null, notice = null) }
    try {
        val unblocked = viewModel.radarRepository.unblockVisitor(visitorId)
        // Only entries with the matching id change. The returned visitor, forced unblocked, wins
        // where it has a value, so a null city keeps the cached one, while isLive and device stay
        // as cached.
        viewModel._uiState.update { s -> s.copy(
            visitors = s.visitors.map { v ->
                if (v.id == visitorId) v.merge(unblocked.copy(isBlocked = false)) else v
            },
            mutatingVisitorId = null,
            notice = "Visitor unblocked.",
        ) }
    } catch (e: ApiException) {
        viewModel._uiState.update { it.copy(mutatingVisitorId = null, error = e.message) }
    }
}
