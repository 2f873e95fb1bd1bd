package app.inbox

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ApiException
import app.auth.AuthRepository
import app.auth.InboxRepository
import app.auth.RadarVisitorRepository
import app.chat.model.InboxFilter
import app.realtime.ReverbConnector
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    val inboxRepository: InboxRepository,
    val radarRepository: RadarVisitorRepository,
    authRepository: AuthRepository,
    realtimeClient: ReverbConnector,
) : ViewModel() {
    /**
     * Public so that refreshInbox and unblockVisitor can update it.
     */
    val mutableUiState = MutableStateFlow(InboxUiState())
    val filterState = MutableStateFlow(InboxFilter.All)
    val queryState = MutableStateFlow("")

    val uiState = mutableUiState.asStateFlow()

    init {
        // Derived from the repositories and inputs only; merged into the UI state by the collector below.
        val derivedState =
            combine(
                inboxRepository.conversationsFlow,
                inboxRepository.typingFlow,
                filterState,
                combine(
                    queryState.debounce(200).flatMapLatest { text ->
                        flow { emit(text to inboxRepository.searchLocalMessage(text)) }.catch { emit(text to emptyMap()) }
                    },
                    queryState.debounce(350).distinctUntilChanged().transformLatest { text ->
                        if (text.trim().length < 2) {
                            // Queries shorter than two characters after trimming go back to idle
                            // without a server call. For example, " a " trims to "a".
                            emit(ServerSearchState())
                        } else {
                            // transformLatest cancels a server search still in flight when a new
                            // distinct query arrives, so older results never replace newer ones.
                            emit(ServerSearchState(searching = true))
                            try {
                                emit(ServerSearchState(result = inboxRepository.searchOnServer(text)))
                            } catch (error: ApiException) {
                                // Only ApiException becomes the failed state. Other exceptions
                                // propagate out of the flow.
                                emit(ServerSearchState(failed = true))
                            }
                        }
                    }.onStart(emitIdleSearchState),
                ) { local, server ->
                    SearchInputs(local.first, local.second, server)
                },
                combine(
                    authRepository.sessionStore.sessionFlow,
                    realtimeClient.state,
                ) { session, realtime ->
                    session?.workspaceKey to realtime.lastAgentPresenceJson
                },
            ) { conversations, typing, filter, search, presence ->
                val (workspaceKey, presenceJson) = presence
                // Stays false when there is no session or parsing does not return true.
                val agentOnline = workspaceKey?.let { parseAgentOnline(presenceJson, it) } == true
                InboxUiState(
                    conversations = conversations,
                    filter = filter,
                    query = search.text,
                    typingVisitorId = typing,
                    serverSearchMatches = search.server.result?.matches.orEmpty(),
                    serverSearching = search.server.searching,
                    serverSearchFailed = search.server.failed,
                    serverSearchNoMatches = search.server.result?.noMatches == true,
                    localMessageMatches = search.localHits,
                    agentOnline = agentOnline,
                )
            }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(stopTimeoutMillis = 2_000), null)

        // stateIn starts with null, so the collector skips that value instead of overwriting the
        // UI state with defaults. This collector keeps a subscriber for the ViewModel's lifetime,
        // so WhileSubscribed does not stop sharing while it runs.
        viewModelScope.launch {
            derivedState.collect { derived ->
                if (derived != null) {
                    // Only the derived fields are copied. refreshing, loading, error, notice and
                    // unblockingId, which are set elsewhere, are kept.
                    mutableUiState.update {
                        it.copy(
                            conversations = derived.conversations,
                            filter = derived.filter,
                            query = derived.query,
                            typingVisitorId = derived.typingVisitorId,
                            serverSearchMatches = derived.serverSearchMatches,
                            serverSearching = derived.serverSearching,
                            serverSearchFailed = derived.serverSearchFailed,
                            serverSearchNoMatches = derived.serverSearchNoMatches,
                            localMessageMatches = derived.localMessageMatches,
                            agentOnline = derived.agentOnline,
                        )
                    }
                }
            }
        }
        // The first load is silent: no refresh indicator, and loading shows only while no
        // conversations exist.
        viewModelScope.launch {
            refreshInbox(this@SearchViewModel, true)
        }
    }

}
