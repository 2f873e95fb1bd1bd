/*
 * Acts as one FlowCollector whose behavior is chosen by the variant number given at construction,
 * casting target and each emitted value to the types that variant expects. Several variants copy
 * fields from AppSettings into a view model or holder. Others refresh a controller, merge a
 * FilteredInbox into the inbox UI state, or keep the first value and end collection by throwing.
 */
package app.biometric

import android.os.Build
import android.view.View
import app.auth.ui.LoginViewModel
import app.inbox.FilteredInbox
import app.inbox.InboxViewModel
import app.refresh.RefreshController
import app.settings.AppSettings
import app.sync.SyncSettingsHolder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

public class StateCollector(private val target: Any, private val variant: Int) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A target or value of the wrong type makes the cast throw ClassCastException, so the
        // variant must match what the caller passes.
        when (variant) {
            0 -> {
                val settings = value as AppSettings
                (target as SignUpViewModel)._uiState.update { it.copy(apiBaseUrl = settings.apiBaseUrl) }
            }
            1 -> (target as D0.J0_2).d.h((value as Number).toFloat())
            2 -> {
                val handwritingTarget = target as G.v_2
                if (Build.VERSION.SDK_INT >= 34) {
                    G.j.a.a(handwritingTarget.B(), handwritingTarget.e as View)
                }
            }
            3 -> (target as SyncSettingsHolder).syncSetting = (value as AppSettings).syncSetting
            // The emitted value is ignored; each emission triggers one refresh.
            4 -> (target as RefreshController).refresh()
            5 -> {
                // Keeps the first value and stops the collection.
                @Suppress("UNCHECKED_CAST")
                (target as Ref.ObjectRef<Any?>).element = value
                throw q4.a_2(this)
            }
            6 -> {
                val owner = target as v1.M
                if (owner.g.B() !is v1.N_2) {
                    v1.M.d(owner, true)
                }
            }
            7 -> {
                // A null inbox is skipped. Otherwise the listed fields are replaced, and
                // loadingInitial turns false only once some conversation arrives; an empty page
                // keeps it as it was.
                val inbox = value as FilteredInbox?
                if (inbox != null) {
                    (target as InboxViewModel)._uiState.update { state ->
                        state.copy(
                            conversations = inbox.conversations,
                            loadingInitial = if (inbox.conversations.isEmpty()) state.loadingInitial else false,
                            query = inbox.query,
                            searchMatches = inbox.searchMatches,
                            selectedId = inbox.selectedId,
                            pageMeta = inbox.pageMeta,
                            filter = inbox.filter,
                            unreadCounts = inbox.unreadCounts,
                            hasMore = inbox.hasMore,
                            nextCursor = inbox.nextCursor,
                            totalCount = inbox.totalCount,
                        )
                    }
                }
            }
            else -> {
                // Every variant outside 0 to 7 lands here, so an unlisted number is handled as the
                // login settings case.
                val settings = value as AppSettings
                (target as LoginViewModel)._uiState.update { it.copy(apiBaseUrl = settings.apiBaseUrl) }
            }
        }
    }
}
