/*
 * Draws the canned reply list, with the layout picked by caseIndex. Case 0 stacks an explanatory
 * text, optional notice and error banners, then either an empty state with an add action or a lazy
 * list of reply rows. Any other case wraps that same content in a pull-to-refresh box padded by
 * the PaddingValues passed as scope, and builds a fresh case-0 instance inside it. A pull to
 * refresh and the error banner's Retry both call onErrorRetry. The add action and each row write
 * to the shared newReplyState and editReplyState holders.
 */
package app.weltario

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.chat.ui.CannedReplyRow
import app.chat.ui.NoticeBanner
import app.chat2.CannedMacro

@OptIn(ExperimentalMaterial3Api::class)
internal class WeltaRioContent(
    private val caseIndex: Int,
    private val replies: List<CannedMacro>,
    private val uiState: CannedUiState,
    private val onNoticeDismiss: () -> Unit,
    private val onDeleteReply: (CannedMacro?) -> Unit,
    private val onErrorRetry: () -> Unit,
    private val newReplyState: MutableState<Boolean>,
    private val editReplyState: MutableState<CannedMacro?>,
) : @Composable (Any) -> Unit {

    @Composable
    override fun invoke(scope: Any) {
        // caseIndex is fixed at construction, so each instance always takes one branch: 0 draws
        // the content directly, and any other value, for example 1, wraps it.
        when (caseIndex) {
            0 -> {
                Column(modifier = Modifier.fillMaxSize()) {
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        androidx.compose.material3.Text(
                            text =
                            "Workspace replies sync from the server. Add, edit, and delete are stored on this device — the API has no write endpoint.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Shown only when notice is non-null; its OK action calls onNoticeDismiss.
                        uiState.notice?.let { n ->
                            NoticeBanner(message = n, tone = BannerTone.Notice, actionLabel = "OK", onAction = onNoticeDismiss)
                        }
                        // Error and notice can both show at once, with the error banner below the
                        // notice.
                        uiState.error?.let { e ->
                            NoticeBanner(message = e, tone = BannerTone.Error, actionLabel = "Retry", onAction = onErrorRetry)
                        }
                    }
                    // The empty state needs both an empty list and no refresh in progress, so an
                    // empty list during a refresh renders an empty LazyColumn rather than the "No
                    // canned replies" message.
                    if (replies.isEmpty() && !uiState.refreshing) {
                        // The Add reply action only sets newReplyState to true; whatever
                        // composable observes that state reacts to it.
                        EmptyState(
                            emptyStateIcon(),
                            "No canned replies",
                            "Pull to refresh workspace macros, or add one on this device.",
                            actionLabel = "Add reply",
                            onAction = { newReplyState.value = true },
                        )
                    } else {
                        LazyColumn(
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Each row gets the same delete callback and the shared
                            // editReplyState, so the rows and the other holders of that state see
                            // one edit target.
                            items(replies) { reply ->
                                CannedReplyRow(reply = reply, onDelete = onDeleteReply, editState = editReplyState)
                            }
                        }
                    }
                }
            }
            else -> {
                // Throws ClassCastException if scope is not PaddingValues; case 0 never reads
                // scope.
                val padding = scope as PaddingValues
                // The refresh indicator follows uiState.refreshing, and a pull reuses onErrorRetry
                // as the refresh action. The inner instance receives the box scope as an argument
                // that it ignores.
                PullToRefreshBox(
                    isRefreshing = uiState.refreshing,
                    onRefresh = onErrorRetry,
                    modifier = Modifier.fillMaxSize().padding(padding),
                    content = { WeltaRioContent(
                        0,
                        replies,
                        uiState,
                        onNoticeDismiss,
                        onDeleteReply,
                        onErrorRetry,
                        newReplyState,
                        editReplyState,
                    )(this) },
                )
            }
        }
    }
}
