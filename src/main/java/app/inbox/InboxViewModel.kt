/*
 * Drives the inbox screen. Filter and query inputs, the repository's conversation and typing
 * flows, and session plus realtime state are combined through InboxStateBuilder, and the result is
 * merged into mutableUiState. The query feeds two searches: a local message search after 200 ms
 * and a server search after 350 ms. Actions either update the input flows or launch refreshInbox
 * and unblockVisitor, which write mutableUiState directly.
 */
package app.inbox

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ApiException
import app.auth.AuthRepository
import app.auth.InboxRepository
import app.auth.RadarVisitorRepository
import app.auth.searchLocalMessage
import app.chat.model.InboxFilter
import app.chat2.Conversation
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
class InboxViewModel @Inject constructor(
    val inboxRepository: InboxRepository,
    val radarRepository: RadarVisitorRepository,
    authRepository: AuthRepository,
    realtimeClient: ReverbConnector,
) : ViewModel() {
    /**
     * Written here and by refreshInbox and unblockVisitor. The derived merge copies only its ten
     * fields, so loading, refreshing, error, notice, canBlock and unblockingId survive each merge.
     */
    val mutableUiState = MutableStateFlow(InboxUiState())
    val filterState = MutableStateFlow(InboxFilter.ACTIVE_ALL)
    /**
     * Raw query text. The local and server searches each apply their own debounce to it.
     */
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
                            // Text shorter than two characters after trimming, such as " a ",
                            // resets to idle without a server request.
                            emit(ServerSearchState())
                        } else {
                            // Searching is shown first. transformLatest cancels this block when a
                            // newer distinct query arrives.
                            emit(ServerSearchState(searching = true))
                            try {
                                emit(ServerSearchState(result = inboxRepository.searchConversations(text, 20)))
                            } catch (error: ApiException) {
                                // Only ApiException maps to failed, and the searching flag is
                                // dropped with it.
                                emit(ServerSearchState(failed = true))
                            }
                        }
                    }.onStart(emitIdleSearchState),
                ) { local, server ->
                    SearchInputs(local.first, local.second, server)
                },
                combine(
                    authRepository.sessionStore.state,
                    realtimeClient.state,
                ) { profile, realtime ->
                    profile to realtime
                },
            ) { conversations, typing, filter, search, holder ->
                // The typing map holds each session's visitor draft.
                InboxStateBuilder(conversations, typing.mapValues { it.value.toString() }, filter, search, holder).build()
            }.stateIn<FilteredInbox?>(viewModelScope, SharingStarted.WhileSubscribed(stopTimeoutMillis = 2_000), null)

        // Null is the stateIn seed before the first combined value. This collector keeps
        // derivedState subscribed while viewModelScope is active.
        viewModelScope.launch {
            derivedState.collect { derived ->
                if (derived != null) {
                    // update applies the merge atomically, so concurrent writes from refresh or
                    // unblock to other fields are kept.
                    mutableUiState.update {
                        it.copy(
                            conversations = derived.conversations,
                            filter = derived.filter,
                            query = derived.query,
                            typing = derived.typing,
                            searchMatches = derived.searchMatches,
                            agentAway = derived.agentAway,
                            searchingServer = derived.searchingServer,
                            serverSearchOffline = derived.serverSearchOffline,
                            agentName = derived.agentName,
                            agentOnline = derived.agentOnline,
                        )
                    }
                }
            }
        }
        // The first load is silent, so the loading state shows only while no conversations exist
        // yet.
        viewModelScope.launch {
            refreshInbox(this@InboxViewModel, true)
        }
    }

    /** Picking the current filter again does nothing; a real change clears the error. */
    fun setFilter(filter: InboxFilter) {
        if (filterState.value != filter) {
            filterState.value = filter
            mutableUiState.update { it.copy(filter = filter, error = null) }
        }
    }

    fun onQuery(query: String) {
        queryState.value = query
        // The UI field changes at once, but the searches see the text only after their debounce.
        mutableUiState.update { it.copy(query = query) }
    }

    /** Unblocks the conversation's visitor; ignored without a visitor, without blocking rights or while another unblock runs. */
    fun unblock(conversation: Conversation) {
        // Returns early when visitorId is null; otherwise its string form goes to the unblock
        // call.
        val visitorId = conversation.visitorId ?: return
        val state = uiState.value
        // unblockVisitor sets unblockingId to the conversation id and clears it when it finishes.
        if (state.canBlock && state.unblockingId == null) {
            viewModelScope.launch { unblockVisitor(this@InboxViewModel, visitorId.toString(), conversation) }
        }
    }

    fun refresh() {
        // A user refresh is not silent, so it shows the refresh indicator and never the loading
        // state.
        viewModelScope.launch { refreshInbox(this@InboxViewModel, false) }
    }

}
