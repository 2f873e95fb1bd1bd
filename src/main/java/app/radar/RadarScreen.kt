/*
 * Shows the Radar tab: live visitors in a list headed by a map panel, each with start-chat and
 * block controls. RadarRoute collects the view model's state and hands it to RadarScreen, which
 * wraps RadarContent in pull-to-refresh. Every user action goes back up as a callback carrying the
 * visitor's id. RadarContent picks exactly one of a loading, plan-gated, error, empty or list
 * view. The opening and mutating ids in state disable the matching buttons on every row while any
 * request is in flight.
 */
package app.radar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.Radar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.chat.ui.NoticeBanner
import app.chat2.LiveVisitor
import app.di.VisitorsPanel
import app.inbox.ClockTicker
import app.inbox.InboxButtonContent
import app.inbox.relativeTimeLabel
import app.weltario.BannerTone
import app.weltario.EmptyState
import app.weltario.LoadingState
import java.time.Instant

/** The Radar tab's route; [onOpenChat] gets the session id of the visitor's chat. */
@Composable
fun RadarRoute(onOpenChat: (String) -> Unit, viewModel: RadarViewModel = hiltViewModel()) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Opening a chat goes through the view model, which receives the route's navigation callback
    // along with the visitor id, instead of calling it here.
    RadarScreen(
        state = state,
        onRefresh = viewModel::refresh,
        onOpenChat = { visitorId -> viewModel.openChat(visitorId, onOpenChat) },
        onBlock = viewModel::blockVisitor,
        onUnblock = viewModel::unblockVisitor,
    )
}

/**
 * TopAppBar and PullToRefreshBox are experimental Material 3 APIs and need this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RadarScreen(
    state: RadarUiState,
    onRefresh: () -> Unit,
    onOpenChat: (String) -> Unit,
    onBlock: (String) -> Unit,
    onUnblock: (String) -> Unit,
) {
    // Zero content insets mean the Scaffold adds no system-bar padding of its own; its padding
    // covers only the top bar.
    Scaffold(
        topBar = { TopAppBar(title = { Text("Radar") }) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        // The same onRefresh drives the pull, the Retry banner and the Retry button in the error
        // empty state.
        PullToRefreshBox(
            isRefreshing = state.refreshing,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            // onRefresh is passed on as onRetry.
            RadarContent(state, onRefresh, onOpenChat, onBlock, onUnblock)
        }
    }
}

@Composable
private fun RadarContent(
    state: RadarUiState,
    onRetry: () -> Unit,
    onOpenChat: (String) -> Unit,
    onBlock: (String) -> Unit,
    onUnblock: (String) -> Unit,
) {
    // The banner column sits above every branch, so notices and errors stay visible whichever view
    // is chosen.
    Column(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (state.useSampleData) {
                NoticeBanner("Sample preview — not connected to beaconly.example", BannerTone.Sample)
            }
            // A notice and an error can both show, stacked in this order.
            state.notice?.let { NoticeBanner(it, BannerTone.Notice) }
            state.error?.let { NoticeBanner(it, BannerTone.Error, "Retry", onRetry) }
        }
        val visitors = state.visitors
        // Branch order matters. Loading with no visitors beats the plan gate, and the plan gate
        // beats the error. An error replaces the list only when there are no visitors.
        if (state.loading && visitors.isEmpty()) {
            // Example: with loading true and three visitors already shown, this branch is skipped
            // and the list stays up during the reload; with zero visitors the spinner shows.
            LoadingState("Scanning for visitors…")
        } else if (!state.radarAvailable) {
            EmptyState(
                Icons.Outlined.Radar,
                "Radar isn’t on this plan",
                "Visitor radar is a plan-gated feature. Upgrade on beaconly.example to see live visitors.",
            )
        } else if (visitors.isEmpty() && state.error != null) {
            // The error banner above also shows here, so Retry appears twice.
            EmptyState(
                Icons.Outlined.Radar,
                "Couldn’t load radar",
                "Pull to refresh or retry after checking your connection.",
                "Retry",
                onRetry,
            )
        } else if (visitors.isEmpty()) {
            // This is reached only when there is no error and loading is false.
            EmptyState(
                Icons.Outlined.Radar,
                "No live visitors",
                "Visitors currently on your site will show up here.",
            )
        } else {
            // Only visitors with both coordinates get a map point, and only when the plan shows geo.
            val points = ArrayList<MapPoint>()
            // When canShowGeo is false, the panel gets an empty point list.
            if (state.canShowGeo) {
                for (visitor in visitors) {
                    val latitude = visitor.latitude
                    val longitude = visitor.longitude
                    // Example: latitude 10.0 with a null longitude is skipped.
                    if (latitude != null && longitude != null) {
                        points.add(MapPoint(latitude, longitude))
                    }
                }
            }
            // Seeded once and advanced by ClockTicker, so relative times refresh without new data.
            val now = remember { mutableStateOf(Instant.now()) }
            // Keyed on Unit, the ticker starts once when the list branch enters composition and is
            // cancelled when another branch replaces it.
            LaunchedEffect(Unit) { ClockTicker(now).invoke(this) }
            LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)) {
                // The map panel is the first lazy item; its result is invoked at once.
                item { VisitorsPanel(state, points)() }
                // Keying by id keeps each row's state attached to its visitor when the list
                // reorders; ids must be unique, or LazyColumn throws.
                items(visitors, key = { it.id }) { visitor ->
                    HorizontalDivider()
                    // Example: with openingVisitorId "v2", row v2 shows opening, and every row's
                    // open button is disabled until the id clears.
                    VisitorRow(
                        visitor = visitor,
                        now = now.value,
                        canBlock = state.canBlock,
                        opening = state.openingVisitorId == visitor.id,
                        openEnabled = state.openingVisitorId == null,
                        mutating = state.mutatingVisitorId == visitor.id,
                        mutateEnabled = state.mutatingVisitorId == null,
                        onOpenChat = { onOpenChat(visitor.id) },
                        onBlock = { onBlock(visitor.id) },
                        onUnblock = { onUnblock(visitor.id) },
                    )
                }
            }
        }
    }
}

/** One live visitor: name, page, place and time, the start-chat button and the block action. */
@Composable
fun VisitorRow(
    visitor: LiveVisitor,
    now: Instant,
    canBlock: Boolean,
    opening: Boolean,
    openEnabled: Boolean,
    mutating: Boolean,
    mutateEnabled: Boolean,
    onOpenChat: () -> Unit,
    onBlock: () -> Unit,
    onUnblock: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 lets the text take the remaining width, so the buttons keep their size and long
        // text is ellipsized.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                visitor.displayName,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                visitor.currentPage,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
            )
            // A live visitor shows "Live" instead of a relative time; otherwise the label is
            // recomputed on each tick of now.
            val time = if (visitor.isLive) "Live" else relativeTimeLabel(visitor.lastActiveAt, now)
            // Blank parts are dropped: a blank location gives "Live" alone, and both present give
            // "Paris · Live".
            Text(
                listOf(visitor.location, time).filter { it.isNotBlank() }.joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
            )
            if (visitor.isBlocked) {
                Text("Blocked", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
            }
        }
        OutlinedButton(onClick = onOpenChat, enabled = openEnabled) {
            InboxButtonContent(1, opening)
        }
        // Block controls appear only when the plan allows blocking.
        if (canBlock) {
            val blocked = visitor.isBlocked
            // Disabled while any row's block change is pending. The icon, tint and callback follow
            // the visitor's blocked flag, so the same button blocks or unblocks.
            IconButton(onClick = if (blocked) onUnblock else onBlock, enabled = mutateEnabled && !mutating) {
                Icon(
                    imageVector = if (blocked) Icons.Outlined.LockOpen else Icons.Outlined.Block,
                    contentDescription = if (blocked) "Unblock" else "Block",
                    tint = if (blocked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}
