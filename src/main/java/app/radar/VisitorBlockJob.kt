package app.radar

import app.auth.ApiException
import app.radar.RadarViewModel.Companion.merge
import kotlinx.coroutines.flow.update

suspend fun visitorBlockJob(viewModel: RadarViewModel, visitorId: String) {
    // Clears error and notice and sets mutatingVisitorId before the request starts.
    viewModel._uiState.update { it.copy(error = null, notice = null, mutatingVisitorId = visitorId) }
    try {
        val blocked = viewModel.radarRepository.blockVisitor(visitorId)
        // Only the visitor with a matching id is merged with a copy of the response that has
        // isBlocked = true. If no id matches, the list is unchanged but the notice is still set.
        viewModel._uiState.update { s -> s.copy(
            visitors = s.visitors.map { v ->
                if (v.id == visitorId) v.merge(blocked.copy(isBlocked = true)) else v
            },
            notice = "Visitor blocked.",
            mutatingVisitorId = null,
        ) }
    } catch (e: ApiException) {
        // Visitors are left as they were.
        viewModel._uiState.update { it.copy(error = e.message, mutatingVisitorId = null) }
    }
}
