package app.chat.ui2

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.chat.model.Bubble
import app.chat.model.ChatItem
import app.chat.model.DaySeparator
import app.chat.model.ParsedPage
import app.chat.model.VisitorPageDisplay
import app.chat.ui.VisitorLocation
import app.chat2.CannedMacro
import app.chat2.ChatMessage
import app.chat2.MessageSender
import app.widget.CannedResponsesSheetContent
import app.widget.loadOlderButton
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The chat route: the screen of one chat session. The view model reads the session id from the
 * navigation argument "sessionId". Photos come from the photo picker or the camera, documents
 * from the document picker.
 */
@Composable
fun ChatRoute(onBack: () -> Unit, viewModel: ChatViewModel = hiltViewModel()) {
    val uiState = viewModel.state.collectAsState()
    val context = LocalContext.current
    // The camera result callback and the take-photo action share this value.
    val pendingPhoto = remember { mutableStateOf<Uri?>(null) }
    val photoCallback = remember(viewModel) { AttachmentPickerCallback(viewModel, 0) }
    val photoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia(), photoCallback)
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val uri = pendingPhoto.value
        pendingPhoto.value = null
        if (saved && uri != null) viewModel.onSendImage(uri)
    }
    val documentCallback = remember(viewModel) { AttachmentPickerCallback(viewModel, 1) }
    val documentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument(), documentCallback)
    // The camera feature is queried once per remembered lifetime, not on every recomposition.
    val hasCamera = remember { context.packageManager.hasSystemFeature("android.hardware.camera.any") }
    val onPickPhoto = remember(photoLauncher) { ChatCallbackAction(photoLauncher, 0) }
    val onTakePhoto = remember(context, cameraLauncher) { ChatClickAction(context, cameraLauncher, pendingPhoto, 0) }
    val onPickDocument = remember(documentLauncher) { ChatCallbackAction(documentLauncher, 1) }
    ChatScreen(
        state = uiState.value,
        onBack = onBack,
        onDraft = viewModel::onCaptionChange,
        onSend = viewModel::send,
        onLoadOlder = viewModel::loadOlder,
        onClose = viewModel::closeChat,
        onReopen = viewModel::reopenChat,
        onMacro = viewModel::insertMacro,
        onRefreshMacros = viewModel::refreshCannedResponses,
        onBlock = viewModel::blockVisitor,
        onUnblock = viewModel::unblockVisitor,
        onPhotoUnavailable = viewModel::onPhotoUnavailable,
        onPickPhoto = onPickPhoto,
        onTakePhoto = onTakePhoto,
        onPickDocument = onPickDocument,
        onReply = viewModel::replyTo,
        onClearReply = viewModel::clearReply,
        cameraAvailable = hasCamera,
    )
}

private fun normalizedOrNull(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }

/** Workspace hosts, trimmed and lowercased, without repeats. */
private fun mergeHosts(hosts: List<String>, extra: List<String>): List<String> =
    (hosts + extra).mapNotNull { normalizedOrNull(it)?.lowercase() }.distinct()

/** Splits a page URL; the absolute form is kept only when the URL has a scheme and a host. */
private fun parsePage(url: String): ParsedPage? {
    val uri = runCatching { java.net.URI(url) }.getOrNull() ?: return null
    val host = uri.host
    return ParsedPage(host, uri.rawPath.orEmpty(), uri.rawQuery, uri.rawFragment, if (uri.scheme != null && host != null) url else null)
}

/** Builds the page card shown above the messages from the visitor's page URL and title. */
private fun visitorPageDisplay(pageUrl: String?, pageTitle: String?, hosts: List<String>): VisitorPageDisplay? {
    // If the URL and title both end up null, there is no page card.
    val url = normalizedOrNull(pageUrl)
    val title = normalizedOrNull(pageTitle)
    if (url == null && title == null) return null
    // The first merged workspace host is used to resolve bare paths.
    val knownHosts = mergeHosts(hosts, emptyList())
    val parsed = if (url != null) parsePage(url) else null
    var absoluteUrl = parsed?.absolute
    if (parsed != null && absoluteUrl == null && parsed.host == null && parsed.path.startsWith("/")) {
        absoluteUrl = knownHosts.firstOrNull()?.let { "https://" + it + parsed.buildUrl(knownHosts) }
    }
    // The label prefers the title, then the parsed display path, then the raw url.
    val label = title ?: parsed?.buildUrl(knownHosts) ?: url ?: return null
    // The full text prefers the absolute URL, then the raw url, then the title.
    val fullText = absoluteUrl ?: url ?: title ?: return null
    return VisitorPageDisplay(label, absoluteUrl, fullText)
}

/**
 * Interleaves day separators ("Today", "Yesterday", "MMM d", or "MMM d, yyyy" in another year) and
 * marks the last bubble of a sender's run within one day, which shows the time.
 */
private fun buildChatItems(messages: List<ChatMessage>): List<ChatItem> {
    if (messages.isEmpty()) return emptyList()
    val now = Instant.now()
    val zone = ZoneId.systemDefault()
    val locale = Locale.getDefault()
    val result = ArrayList<ChatItem>(messages.size + 4)
    var lastDay: LocalDate? = null
    messages.forEachIndexed { index, message ->
        val sentAt = message.createdAt
        val day = sentAt?.atZone(zone)?.toLocalDate()
        // A message without a time never starts a new day.
        if (day != null && day != lastDay) {
            val today = now.atZone(zone).toLocalDate()
            val between = ChronoUnit.DAYS.between(day, today)
            val label = if (between == 0L) {
                "Today"
            } else if (between == 1L) {
                "Yesterday"
            } else {
                day.format(DateTimeFormatter.ofPattern(if (day.year == today.year) "MMM d" else "MMM d, yyyy", locale))
            }
            result.add(DaySeparator("day-$day", label))
            lastDay = day
        }
        val next = messages.getOrNull(index + 1)
        // System messages and messages without a time never show it. A next message that has no
        // date also ends the run.
        val showMeta = if (sentAt != null && message.sender != MessageSender.System) {
            val nextDay = next?.createdAt?.atZone(zone)?.toLocalDate()
            if (next != null && next.sender == message.sender && nextDay != null) {
                nextDay != day
            } else {
                true
            }
        } else {
            false
        }
        result.add(Bubble(message, showMeta))
    }
    return result
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatScreen(
    state: ChatUiState,
    onBack: () -> Unit,
    onDraft: (String) -> Unit,
    onSend: () -> Unit,
    onLoadOlder: () -> Unit,
    onClose: () -> Unit,
    onReopen: () -> Unit,
    onMacro: (CannedMacro) -> Unit,
    onRefreshMacros: () -> Unit,
    onBlock: () -> Unit,
    onUnblock: () -> Unit,
    onPhotoUnavailable: () -> Unit,
    onPickPhoto: () -> Unit,
    onTakePhoto: () -> Unit,
    onPickDocument: () -> Unit,
    onReply: (ChatMessage) -> Unit,
    onClearReply: () -> Unit,
    cameraAvailable: Boolean,
) {
    val listState = rememberLazyListState()
    val snackbarHostState = remember { SnackbarHostState() }
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The display is rebuilt only when the URL, the title or the workspace hosts change.
    val pageDisplay = remember(state.visitorPageUrl, state.visitorPageTitle, state.workspaceHosts) {
        visitorPageDisplay(state.visitorPageUrl, state.visitorPageTitle, state.workspaceHosts)
    }
    val menuExpanded = remember { mutableStateOf(false) }
    val macroSheetVisible = remember { mutableStateOf(false) }
    val attachMenuVisible = remember { mutableStateOf(false) }
    // Only the exact string "closed" counts as closed.
    val isClosed = state.status == "closed"
    // Input is disabled when the chat is closed or the visitor is blocked. The macro sheet below
    // is also withheld in that case.
    val inputDisabled = isClosed || state.isBlocked
    val items = remember(state.messages) { buildChatItems(state.messages) }
    // The effect restarts whenever the scroll token changes.
    LaunchedEffect(state.scrollToBottomToken) {
        scrollToLatest(state, items, listState)
    }
    Scaffold(
        topBar = { ChatTopBar(state, onBack, menuExpanded, onUnblock, onBlock, isClosed, onReopen, onClose) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        ChatContent(
            padding, state, isClosed, pageDisplay, context, clipboard, coroutineScope, inputDisabled, cameraAvailable,
            onClearReply, onDraft, onSend, onPhotoUnavailable, onPickPhoto, onTakePhoto, onPickDocument,
            snackbarHostState, listState, onLoadOlder, items, onReply, attachMenuVisible, macroSheetVisible,
        )
    }
    // The sheet is composed only while it is visible and input is enabled.
    if (macroSheetVisible.value && !inputDisabled) {
        MacroSheet(
            state.cannedResponses,
            state.cannedLoading,
            state.cannedError,
            state.draft,
            onDismiss = { macroSheetVisible.value = false },
            onSelect = { macro ->
                macroSheetVisible.value = false
                onMacro(macro)
            },
            onRefresh = onRefreshMacros,
        )
    }
}

/** The canned-replies sheet; a draft that starts with "/" seeds the filter. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MacroSheet(
    macros: List<CannedMacro>,
    loading: Boolean,
    error: String?,
    draft: String,
    onDismiss: () -> Unit,
    onSelect: (CannedMacro) -> Unit,
    onRefresh: () -> Unit,
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The query is remembered once. Later changes to draft do not seed it again.
    val query = remember {
        val trimmed = draft.trim()
        mutableStateOf(if (trimmed.startsWith("/")) trimmed else "")
    }
    val currentQuery = query.value
    val visibleMacros = remember(currentQuery, macros) {
        val needle = currentQuery.trim()
        // A blank query shows every macro in its original order. A macro matches when the needle
        // appears, ignoring case, in its title, its shortcut or its body.
        if (needle.isEmpty()) {
            macros
        } else {
            macros.filter { macro ->
                macro.title?.contains(needle, true) == true ||
                    macro.shortcut?.contains(needle, true) == true ||
                    macro.body.contains(needle, true)
            }
        }
    }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        val content = CannedResponsesSheetContent(macros, loading, error, onRefresh, visibleMacros, onSelect, query)
        with(content) { invoke() }
    }
}

/** The page the visitor is on, as a pill: a tap opens it, a long press copies it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun VisitorPageCard(page: VisitorPageDisplay, onOpen: () -> Unit, onCopy: () -> Unit, modifier: Modifier) {
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Surface(shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.surface, shadowElevation = 1.dp) {
            Row(
                Modifier
                    .combinedClickable(onLongClick = onCopy, onClick = onOpen)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.Language, contentDescription = null, modifier = Modifier.size(16.dp))
                Text(page.label, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/** A banner in the chat: errors on the error container, notices on the surface variant. */
@Composable
private fun StatusBanner(text: String, modifier: Modifier, isError: Boolean) {
    Surface(
        modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = if (isError) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Text(
            text,
            modifier = Modifier.padding(12.dp),
            color = if (isError) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** The row above the messages that loads the older page. */
@Composable
internal fun OlderMessagesHeader(onLoadOlder: () -> Unit, page: ChatUiState) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        TextButton(onClick = onLoadOlder, content = loadOlderButton(page))
    }
}

/** Colors of the chat's background: a base and two soft glows. */
internal class ChatBackgroundColors(val base: Color, val topGlow: Color, val bottomGlow: Color)

/** Picks the chat background palette; a dark theme background (luminance below 0.5) takes the dark one. */
internal object ChatBackgroundPalette {
    @Composable
    fun light() = ChatBackgroundColors(
        Color(0xFFF4F5FB),
        MaterialTheme.colorScheme.primary.copy(alpha = 0.08f),
        MaterialTheme.colorScheme.secondary.copy(alpha = 0.06f),
    )

    @Composable
    fun dark() = ChatBackgroundColors(
        MaterialTheme.colorScheme.surface,
        MaterialTheme.colorScheme.primary.copy(alpha = 0.16f),
        MaterialTheme.colorScheme.secondary.copy(alpha = 0.06f),
    )
}

/** The chat's background, from the palette that fits the theme's background. */
@Composable
private fun ChatBackground(modifier: Modifier) {
    val palette = if (MaterialTheme.colorScheme.background.luminance() < 0.5f) {
        ChatBackgroundPalette.dark()
    } else {
        ChatBackgroundPalette.light()
    }
    Box(
        modifier.drawBehind {
            drawRect(palette.base)
            drawCircle(palette.topGlow, radius = size.minDimension * 0.6f, center = Offset(0f, 0f))
            drawCircle(palette.bottomGlow, radius = size.minDimension * 0.6f, center = Offset(size.width, size.height))
        }
    )
}

/** The line that tells the visitor is typing, with the draft when the visitor's widget sends it. */
private fun typingLabel(state: ChatUiState): String {
    var draft = state.visitorDraft.trim()
    if (draft.isEmpty()) {
        val name = state.visitorLabel.trim()
        val lower = name.lowercase()
        // Generic thread titles are shown as "Visitor" instead of the title itself.
        return if (name.isNotEmpty() && !lower.startsWith("chat #") && !lower.startsWith("thread ") &&
            !Pattern.compile("chat #?\\d+").matcher(lower).matches()
        ) {
            "$name is typing\u2026"
        } else {
            "Visitor is typing\u2026"
        }
    }
    // A long draft keeps its first 80 characters, drops trailing spaces, and gets an ellipsis.
    if (draft.length > 80) {
        draft = draft.take(80).trimEnd() + "\u2026"
    }
    return "Visitor is typing: $draft"
}

/**
 * The chat body, top to bottom: the visitor's page card, the location row, the messages (which
 * take the remaining height), the error banner, the typing line, and finally the blocked banner,
 * the closed banner or the composer.
 */
@Composable
internal fun ChatContent(
    padding: PaddingValues,
    state: ChatUiState,
    closed: Boolean,
    page: VisitorPageDisplay?,
    context: Context,
    clipboard: ClipboardManager,
    scope: CoroutineScope,
    inputDisabled: Boolean,
    hasCamera: Boolean,
    onClearReply: () -> Unit,
    onDraft: (String) -> Unit,
    onSend: () -> Unit,
    onPhotoUnavailable: () -> Unit,
    onPickPhoto: () -> Unit,
    onTakePhoto: () -> Unit,
    onPickDocument: () -> Unit,
    snackbarHostState: SnackbarHostState,
    listState: LazyListState,
    onLoadOlder: () -> Unit,
    items: List<ChatItem>,
    onReply: (ChatMessage) -> Unit,
    attachMenuVisible: MutableState<Boolean>,
    macroSheetVisible: MutableState<Boolean>,
) {
    Column(Modifier.fillMaxSize().padding(padding).imePadding()) {
        val blocked = state.isBlocked
        val country = state.visitorCountry
        // The location row shows only when geo is allowed, a country is known, and the chat is
        // neither blocked nor closed.
        val showDetails = state.canShowGeo && country != null && !country.isBlank() && !blocked && !closed
        if (page != null) {
            VisitorPageCard(
                page,
                onOpen = { openExternalLink(page, context, clipboard, scope, snackbarHostState) },
                onCopy = {
                    clipboard.setText(AnnotatedString(page.copyText))
                    scope.launch { showCopyResult(snackbarHostState, null) }
                },
                modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = if (showDetails) 2.dp else 8.dp),
            )
        }
        if (showDetails) {
            VisitorLocation(
                country,
                state.visitorCity,
                state.visitorLatitude,
                state.visitorLongitude,
                true,
                Modifier.padding(start = 16.dp, top = if (page != null) 0.dp else 8.dp, end = 16.dp, bottom = 8.dp),
            )
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            ChatBackground(Modifier.matchParentSize())
            // While loading, the message list is not built at all; only the loading view is shown.
            if (state.loading) {
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator()
                    Text(
                        "Loading messages\u2026",
                        modifier = Modifier.padding(top = 12.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            } else {
                val content = remember(state, onLoadOlder, items, inputDisabled, onReply, clipboard, scope) {
                    ItemListBuilder(
                        state, items, onLoadOlder, inputDisabled, { bubble -> onReply(bubble.message) }, clipboard, scope,
                        snackbarHostState,
                    )
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    content = content,
                )
            }
        }
        val error = state.error
        if (error != null) {
            StatusBanner(error, Modifier.padding(horizontal = 12.dp, vertical = 4.dp), isError = true)
        }
        if (state.peerTyping) {
            Text(
                typingLabel(state),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.primary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // Blocked takes precedence over closed. The composer appears only when the chat is neither.
        if (blocked) {
            StatusBanner(
                "This visitor is blocked. Unblock them from the menu to continue.",
                Modifier.padding(16.dp),
                isError = true,
            )
        } else if (closed) {
            StatusBanner("This chat is closed. Reopen it from the menu to reply.", Modifier.padding(16.dp), isError = false)
        } else {
            val onAttach = remember(state, onPhotoUnavailable) {
                ChatClickAction(state, onPhotoUnavailable, attachMenuVisible, 1)
            }
            ComposerBar(
                draft = state.draft,
                isSending = state.sending,
                inputDisabled = inputDisabled,
                canUploadImages = state.canUploadImages,
                attachMenuExpanded = attachMenuVisible.value,
                canUploadFiles = state.canUploadFiles,
                cameraAvailable = hasCamera,
                replyingTo = state.replyingTo,
                visitorName = state.visitorLabel,
                onClearReply = onClearReply,
                onDraftChange = onDraft,
                onSend = onSend,
                onOpenMacros = { macroSheetVisible.value = true },
                onAttach = onAttach,
                onDismissAttach = { attachMenuVisible.value = false },
                onPickPhoto = {
                    attachMenuVisible.value = false
                    onPickPhoto()
                },
                onTakePhoto = {
                    attachMenuVisible.value = false
                    onTakePhoto()
                },
                onPickDocument = {
                    attachMenuVisible.value = false
                    onPickDocument()
                },
            )
        }
    }
}
