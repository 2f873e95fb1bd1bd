/*
 * Draws the Inbox tab from one InboxUiState and sends user actions back as callbacks. InboxRoute
 * collects the view model's state and hands it to InboxScreen, which holds a clock state and lays
 * out the top bar. InboxContent draws the search field, filter chips and banners. It then shows
 * either a loading view, an empty view or the conversation list. Each row reads the clock through
 * the shared MutableState, so a clock change recomposes rows without new data. relativeTimeLabel
 * and ConversationRow turn that clock and each conversation's last activity into the row's time
 * text.
 */
package app.inbox

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.chat.model.InboxFilter
import app.chat.ui.NoticeBanner
import app.chat2.Conversation
import app.weltario.BannerTone
import app.weltario.EmptyState
import app.weltario.LoadingState
import app.widget.nameHeader
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/** The Inbox tab's route; [onOpenChat] gets the conversation's session id. */
@Composable
fun InboxRoute(onOpenChat: (String) -> Unit, viewModel: InboxViewModel = hiltViewModel()) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so a
    // backgrounded inbox stops receiving state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The screen works with whole Conversation objects, and this adapter passes only the id on to
    // navigation, where it becomes the chat route's session id.
    InboxScreen(
        state = state,
        onRefresh = viewModel::refresh,
        onOpenChat = { conversation -> onOpenChat(conversation.id) },
        onFilter = viewModel::setFilter,
        onQuery = viewModel::onQuery,
        onUnblock = viewModel::unblock,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InboxScreen(
    state: InboxUiState,
    onRefresh: () -> Unit,
    onOpenChat: (Conversation) -> Unit,
    onFilter: (InboxFilter) -> Unit,
    onQuery: (String) -> Unit,
    onUnblock: (Conversation) -> Unit = {},
) {
    // now is seeded once and then advanced by ClockTicker, so relative times in rows refresh
    // without new data. The effect is keyed on Unit, so the ticker starts once.
    val now = remember { mutableStateOf(Instant.now()) }
    // remember keeps the same ticker across recompositions, and it is tied to this same now state.
    val ticker = remember { ClockTicker(now) }
    // The effect's coroutine is cancelled when InboxScreen leaves composition, which ends the
    // ticker with it.
    LaunchedEffect(Unit) { ticker.invoke(this) }
    // This is computed once here and used both for the Archived chip's selection and for the
    // empty-state title.
    val showingArchived = state.filter == InboxFilter.ARCHIVED
    // With zero content insets, the padding passed to the content covers only the top bar, and no
    // system-bar insets are added here.
    Scaffold(
        topBar = { TopAppBar(title = { Text("Inbox") }, actions = nameHeader(state)) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        InboxContent(state, onRefresh, onQuery, showingArchived, onOpenChat, onUnblock, onFilter, now, padding)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InboxContent(
    state: InboxUiState,
    onRefresh: () -> Unit,
    onQuery: (String) -> Unit,
    showingArchived: Boolean,
    onOpenChat: (Conversation) -> Unit,
    onUnblock: (Conversation) -> Unit,
    onFilter: (InboxFilter) -> Unit,
    now: MutableState<Instant>,
    padding: PaddingValues,
) {
    // The indicator follows state.refreshing, which refreshInbox sets only for a non-silent
    // refresh. The first, silent load therefore never shows it, while a pull does.
    PullToRefreshBox(
        isRefreshing = state.refreshing,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize().padding(padding),
    ) {
        Column(Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The field shows state.query, which onQuery updates on every edit. Typing shows
                // at once, while the local and server searches run only after their debounce.
                OutlinedTextField(
                    value = state.query,
                    onValueChange = onQuery,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Search conversations") },
                    leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                    singleLine = true,
                    shape = RoundedCornerShape(50),
                )
                // The chips scroll sideways, so on a narrow screen they are not clipped.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A chip is selected when state.filter equals its filter. Tapping the already
                    // selected chip reaches setFilter, which ignores an unchanged filter.
                    InboxFilterChip(state.filter == InboxFilter.ACTIVE_UNASSIGNED, { onFilter(InboxFilter.ACTIVE_UNASSIGNED) }, "Unassigned")
                    InboxFilterChip(state.filter == InboxFilter.MINE, { onFilter(InboxFilter.MINE) }, "Mine")
                    InboxFilterChip(state.filter == InboxFilter.ACTIVE_ALL, { onFilter(InboxFilter.ACTIVE_ALL) }, "All")
                    // A 403 on the archive hides its chip.
                    if (state.archiveAvailable) {
                        // This chip uses showingArchived, computed earlier, as its selected flag.
                        InboxFilterChip(showingArchived, { onFilter(InboxFilter.ARCHIVED) }, "Archived")
                    }
                }
                // A notice, such as the one set after a successful unblock, shows above any error.
                state.notice?.let { NoticeBanner(it, BannerTone.Notice) }
                // Retry calls onRefresh, which starts a non-silent refresh, the same as pulling.
                state.error?.let { NoticeBanner(it, BannerTone.Error, "Retry", onRefresh) }
                // The in-flight message wins over the offline message whenever both flags are set.
                if (state.searchingServer) {
                    Text(
                        "Searching all conversations…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (state.serverSearchOffline) {
                    Text(
                        "Server search is unavailable. Showing matches on this device.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            val conversations = state.conversations
            // The spinner replaces the list only when nothing is loaded. If conversations exist,
            // the list stays visible during a load.
            if (state.loading && conversations.isEmpty()) {
                LoadingState("Loading conversations…")
            } else if (conversations.isEmpty() && state.error == null) {
                // A non-blank query wins over the archive filter. For example, the query "ab"
                // while viewing the archive gives "No matches", not "No archived chats".
                EmptyState(
                    Icons.Outlined.ChatBubbleOutline,
                    if (state.query.isNotBlank()) "No matches" else if (showingArchived) "No archived chats" else "No conversations",
                    if (state.query.isNotBlank()) "Try another name, email, page or message." else "New chats from your website show up here.",
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    content = InboxListContent(state, onOpenChat, onUnblock, now),
                )
            }
        }
    }
}

/** One row of the list: the conversation with its typing draft, search snippet and unblock state. */
@Composable
fun InboxRow(
    conversation: Conversation,
    state: InboxUiState,
    onOpenChat: (Conversation) -> Unit,
    onUnblock: (Conversation) -> Unit,
    now: MutableState<Instant>,
) {
    // The typing map and the search-match map are both keyed by conversation id. now.value is read
    // here, so each clock change recomposes the row.
    ConversationRow(
        conversation = conversation,
        now = now.value,
        typingDraft = state.typing[conversation.id],
        onClick = { onOpenChat(conversation) },
        query = state.query,
        preview = state.searchMatches[conversation.id],
        canBlock = state.canBlock,
        unblocking = state.unblockingId == conversation.id,
        onUnblock = { onUnblock(conversation) },
    )
}

@Composable
fun ConversationRow(
    conversation: Conversation,
    now: Instant,
    typingDraft: String?,
    onClick: () -> Unit,
    query: String,
    preview: String?,
    canBlock: Boolean,
    unblocking: Boolean,
    onUnblock: () -> Unit,
) {
    val hasUnread = conversation.unreadCount > 0
    // The label is computed against the shared clock, so "45s ago" moves to "1m ago" on a later
    // tick without new data.
    val timeLabel = relativeTimeLabel(conversation.lastActivityAt, now)
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface,
    ) {
        // The typing flag is derived from whether a draft exists, and the draft itself follows it.
        InboxItemContent(
            conversation,
            hasUnread,
            timeLabel,
            typingDraft != null,
            typingDraft,
            preview,
            query,
            canBlock,
            onUnblock,
            unblocking,
        )
    }
}

/**
 * Relative time of [at] seen from [now], each step by integer division: 45 s gives "45s ago", 90 s
 * "1m ago", 3 h 59 m "3h ago", 6 days "6d ago", 34 days "4w ago", and 35 days a date. A time at or
 * before the epoch is treated as unset and gives "".
 */
fun relativeTimeLabel(at: Instant, now: Instant): String {
    // An unset time sits at the epoch, so it gives "" and no time is shown.
    if (!at.isAfter(Instant.EPOCH)) {
        return ""
    }
    // The count is truncated to whole seconds and is negative when at lies after now.
    val between = ChronoUnit.SECONDS.between(at, now)
    if (between < 60L) {
        // A time in the future gives a negative difference and shows as "0s ago".
        return (if (between >= 0L) between else 0L).toString() + "s ago"
    }
    // Each unit truncates. For example, 7,199 s gives 119 minutes, which is 1 hour, so the label
    // is "1h ago".
    val minutes = between / 60L
    if (minutes < 60L) return minutes.toString() + "m ago"
    val hours = minutes / 60L
    if (hours < 24L) return hours.toString() + "h ago"
    val days = hours / 24
    if (days < 7L) return days.toString() + "d ago"
    val weeks = days / 7
    // Weeks below 5 cover 7 to 34 days. At 35 days, weeks is 5 and the code falls through to a
    // calendar date.
    if (weeks < 5L) return weeks.toString() + "w ago"
    // Both instants are converted in the same system zone, so the year comparison and the shown
    // day agree with the device clock.
    val zone = ZoneId.systemDefault()
    val date = at.atZone(zone).toLocalDate()
    val today = now.atZone(zone).toLocalDate()
    // In the current year this gives, for example, "Mar 4", and in other years "Mar 4, 2023".
    // Month names follow the default locale.
    return date.format(
        DateTimeFormatter.ofPattern(if (date.year == today.year) "MMM d" else "MMM d, yyyy", Locale.getDefault()),
    )
}

/** The unread count inside the row's badge; counts above 9 collapse to "9+". */
@Composable
fun ConversationBadge(conversation: Conversation) {
    // The badge only caps large counts. A count of 10 shows "9+", and a count of 9 or less, zero
    // included, prints as-is.
    val count = conversation.unreadCount
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            if (count > 9) "9+" else count.toString(),
            color = MaterialTheme.colorScheme.onPrimary,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
fun InboxFilterChip(selected: Boolean, onClick: () -> Unit, label: String) {
    // A selected chip uses primary fill with an onPrimary label in semibold. Unselected chips use
    // the highest surface container with a normal-weight label.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal) },
        shape = RoundedCornerShape(50),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHighest,
            labelColor = MaterialTheme.colorScheme.onSurface,
            selectedContainerColor = MaterialTheme.colorScheme.primary,
            selectedLabelColor = MaterialTheme.colorScheme.onPrimary,
        ),
    )
}
