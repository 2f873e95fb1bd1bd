package app.radar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ApiException
import app.auth.AuthRepository
import app.auth.RadarVisitorRepository
import app.chat2.LiveVisitor
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class RadarViewModel @Inject constructor(
    val radarRepository: RadarVisitorRepository,
    val authRepository: AuthRepository,
) : ViewModel() {
    val _uiState = MutableStateFlow(RadarUiState(loading = true))
    val uiState: StateFlow<RadarUiState> = _uiState.asStateFlow()

    init {
        // The collectors, the first load and the periodic refresh run as separate coroutines in
        // viewModelScope, so none waits on another and all stop when the ViewModel is cleared.
        viewModelScope.launch { collectVisitors() }
        viewModelScope.launch { collectEntitlements() }
        viewModelScope.launch { refreshNow(showLoading = true) }
        viewModelScope.launch { autoRefreshLoop() }
    }

    /** Mirrors the repository's visitors (Room cache or the live list) into the UI state. */
    private suspend fun collectVisitors() {
        radarRepository.visitorsFlow.collect { list ->
            // A non-empty list ends the loading state; an empty one leaves it as it is.
            _uiState.update { it.copy(visitors = list, loading = if (list.isNotEmpty()) false else it.loading) }
        }
    }

    /** Applies the signed-in agent's plan entitlements to the radar flags. */
    private suspend fun collectEntitlements() {
        authRepository.sessionStore.state.collect { profile ->
            // A null profile leaves the state untouched.
            val entitlements = profile?.entitlements ?: return@collect
            _uiState.update { s ->
                // Sample data forces radar and geo on. Otherwise they follow the entitlements.
                s.copy(
                    canBlock = entitlements.blockVisitors,
                    radarAvailable = if (s.useSampleData) true else entitlements.visitorRadar,
                    canShowGeo = entitlements.visitorGeo || s.useSampleData,
                )
            }
        }
    }

    fun refresh() { viewModelScope.launch { refreshNow(showLoading = false) } }

    private suspend fun refreshNow(showLoading: Boolean) {
        // showLoading chooses the full loading state or the refreshing indicator. The notice is
        // cleared only on the initial load.
        _uiState.update { it.copy(loading = showLoading, refreshing = !showLoading, error = null,
            notice = if (showLoading) null else it.notice) }
        try {
            val snapshot = radarRepository.loadRadar()
            _uiState.update { state ->
                // Blocked visitors that are not in the live list stay on screen.
                val merged = if (snapshot.usingSampleData) emptyList()
                    else state.visitors.filter {
                        // Blocked visitors missing from the snapshot are carried over and placed
                        // before the snapshot list. Sample data drops all of them.
                        it.isBlocked && snapshot.visitors.none { live -> live.id == it.id }
                    }
                state.copy(
                    visitors          = merged + snapshot.visitors.filterIsInstance<LiveVisitor>(),
                    useSampleData     = snapshot.usingSampleData,
                    loading           = false,
                    refreshing        = false,
                    canBlock          = snapshot.canBlock,
                    radarAvailable    = snapshot.radarAvailable,
                    canShowGeo        = snapshot.canShowGeo,
                )
            }
        } catch (e: ApiException) {
            // A 403 marks the radar unavailable. Any other error keeps the previous radarAvailable
            // value.
            _uiState.update { it.copy(loading = false, refreshing = false, error = e.message,
                radarAvailable = if (e.code == 403) false else it.radarAvailable) }
        }
    }

    /** Periodically reloads the radar. */
    private suspend fun autoRefreshLoop() {
        while (true) {
            // The first reload comes 60 s after start, because init already loads once.
            delay(60_000)
            // runCatching keeps a failure other than ApiException from ending the loop.
            runCatching { refreshNow(showLoading = false) }
        }
    }

    fun openChat(visitorId: String, onReady: (conversationId: String) -> Unit) { viewModelScope.launch { openChatJob(viewModel = this@RadarViewModel, visitorId, onReady) } }

    fun blockVisitor(visitorId: String) { viewModelScope.launch { visitorBlockJob(viewModel = this@RadarViewModel, visitorId) } }

    fun unblockVisitor(visitorId: String) { viewModelScope.launch { visitorUnblockJob(viewModel = this@RadarViewModel, visitorId) } }

    /**
     * merge always takes isLive and device from the receiver, never from the incoming visitor.
     */
    companion object {
        /** Takes [live] and fills its missing or placeholder values from this visitor. */
        fun LiveVisitor.merge(live: LiveVisitor): LiveVisitor = live.copy(
            displayName = if (live.displayName.isBlank()) displayName else live.displayName,
            currentPage = live.currentPage.takeIf { it != "—" } ?: currentPage,
            location    = live.location.takeIf { it != "—" } ?: location,
            isLive      = isLive,
            sessionId   = live.sessionId ?: sessionId,
            device      = device,
            country     = live.country ?: country,
            city        = live.city ?: city,
            latitude    = live.latitude ?: latitude,
            longitude   = live.longitude ?: longitude,
        )
    }
}
