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
        // The socket, the first load and the periodic refresh run as three separate coroutines in
        // viewModelScope, so none waits on another and all stop when the ViewModel is cleared.
        viewModelScope.launch { joinGeoWs() }
        viewModelScope.launch { refreshNow(showLoading = true) }
        viewModelScope.launch { autoRefreshLoop() }
    }

    /** Subscribes to visitor geo events over the realtime socket. */
    private suspend fun joinGeoWs() {
        authRepository.openRealtime().collect { event ->
            when (event) {
                is ServerEvent.Connected -> {
                    // A null caps keeps the previous canShowGeo instead of resetting it.
                    _uiState.update { it.copy(canShowGeo = event.caps?.canShowGeo ?: it.canShowGeo) }
                    // The join request goes out on every Connected event.
                    authRepository.sendSocket(mapOf<String, Any>("op" to "join_geo"))
                }
                is ServerEvent.VisitorAppeared      -> {
                    val v = RadarVisitorRepository.wsToVisitor(event)
                    _uiState.update { s ->
                        val exists = s.visitors.any { it.id == v.id }
                        // A visitor already in the list is merged in place, so a repeated
                        // appearance never adds a duplicate entry.
                        if (exists) s.copy(visitors = s.visitors.map { if (it.id == v.id) it.merge(v) else it })
                        else        s.copy(visitors = s.visitors + v)
                    }
                }
                is ServerEvent.VisitorLocationUpdated -> _uiState.update { s ->
                    s.copy(visitors = s.visitors.map {
                        if (it.id == event.visitorSessionId)
                            it.copy(country = event.country ?: it.country, city = event.city ?: it.city)
                        else it
                    })
                }
                is ServerEvent.VisitorDisappeared   -> {
                    _uiState.update { s ->
                        s.copy(visitors = s.visitors.map {
                            if (it.id == event.visitorSessionId) it.copy(isLive = false) else it
                        })
                    }
                    // Keep ended visitors on screen for 1 hour, then remove them.
                    android.os.Handler(android.os.Looper.getMainLooper())
                        .postDelayed({
                            _uiState.update { s ->
                                s.copy(visitors = s.visitors.filterNot {
                                    // The removal only happens if the visitor is still ended and
                                    // not blocked when the hour is up. One that came back live or
                                    // was blocked in the meantime stays.
                                    it.id == event.visitorSessionId && !it.isLive && !it.isBlocked
                                })
                            }
                        }, 3_600_000L)
                }
                else -> {}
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
                    visitors          = merged + snapshot.visitors,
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
            name        = if (live.name.isBlank()) name else live.name,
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
