/*
 * Provides Compose UI for an agent app's settings and sign-in screens, plus small avatar,
 * crossfade, chip and tone-picker widgets, followed by standalone helpers for JSON counts, bit
 * packing and multi-touch geometry. The two route composables collect a view model's state flow,
 * fire navigation callbacks from effects, and pass that state along with view-model method
 * references into stateless content composables. Those content composables render state and report
 * user actions upward through callbacks. The settings content builds each preference group from
 * the state and delegates each notification event to NotificationPrefsSection, which in turn uses
 * ToneDropdown. The helper functions share no state; the three packed-float checks read two 32-bit
 * float halves held in one Long, in the layout packFloats produces.
 */
package app.mapper

import androidx.collection.mutableScatterMapOf
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import app.chat.ui.NoticeBanner
import app.chat2.NotificationTone
import app.chat2.VisitorEvents
import app.settings.DialogButtonContent
import app.settings.SettingsRows
import app.startup.StartupEffect
import app.weltario.BannerTone
import app.widget.installWidgetCard
import app.avatar.Avatar
import app.badge.avatarBadgeFor
import app.biometrics.BiometricPromptHost
import app.auth.ui.LoginButtons
import app.auth.ui.LoginFormContent
import app.auth.ui.LoginUiState
import app.auth.ui.UnlockViewModel
import app.settings.SettingsUiState
import app.settings.SettingsViewModel
import app.theme.BusyColor
import app.theme.OnlineColor
import click.sendchat.agent.data.model.NotificationEvents
import click.sendchat.agent.data.model.NotificationPrefs
import settings.ThemeMode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import java.util.ArrayList
import kotlin.math.PI
import kotlin.math.atan2

/**
 * Draws the avatar for name with a small presence dot whose color reflects the online and away
 * flags.
 */
@Composable
fun NameHeader(
    name: String,
    online: Boolean,
    modifier: Modifier,
    size: Dp,
    away: Boolean
) {
    // The header always renders at a fixed avatar size.
    val avatarSize = 36.dp
    // The Box takes the caller's modifier plus the fixed size, so the dot is aligned against the
    // 36dp avatar.
    Box(modifier.size(avatarSize)) {
        // A blank name is replaced by "Agent" before it reaches Avatar, and no image is passed.
        Avatar(if (name.isBlank()) "Agent" else name, null, avatarSize)
        // The dot is BusyColor when online and away, OnlineColor when only online, and the
        // outline color otherwise.
        val dotColor = if (online && away) BusyColor else if (online) OnlineColor else MaterialTheme.colorScheme.outline
        // The dot is 32% of the avatar, 36 × 0.32 = 11.52dp, nudged 1dp right and down past the
        // corner, with a 1.5dp surface-colored ring around the fill.
        Box(
            Modifier
                .align(Alignment.BottomEnd)
                .offset(1.dp, 1.dp)
                .size(avatarSize * 0.32f)
                .border(1.5.dp, MaterialTheme.colorScheme.surface, CircleShape)
                .background(dotColor, CircleShape)
        )
    }
}

@Composable
fun CrossfadeToggle(
    targetState: Boolean,
    modifier: Modifier,
    animationSpec: FiniteAnimationSpec<Float>,
    label: String,
    content: @Composable (Boolean) -> Unit
) {
    // Wraps the Boolean target in a Transition and hands it to CrossfadeContent with no content
    // key, so the fade timing comes entirely from animationSpec.
    val transition = updateTransition(targetState, label = "Crossfade")
    CrossfadeContent(transition, modifier, animationSpec, null, content)
}

/**
 * Crossfades between the Boolean states of a transition by stacking the outgoing and incoming
 * content in one Box while each one's alpha animates.
 */
@Composable
fun CrossfadeContent(
    transition: Transition<Boolean>,
    modifier: Modifier,
    animationSpec: FiniteAnimationSpec<Float>,
    contentKey: ((Boolean) -> Any?)?,
    content: @Composable (Boolean) -> Unit
) {
    // Holds the states currently drawn, in drawing order; it starts with the transition's current
    // state, never gets a duplicate, and so holds at most two entries.
    val currentlyVisible = remember { mutableStateListOf<Boolean>().apply { add(transition.currentState) } }
    // Caches one composable per entry of currentlyVisible; clearing it is what forces the lambdas
    // below to be rebuilt.
    val contentMap = remember { mutableScatterMapOf<Boolean, @Composable () -> Unit>() }
    // Pruning waits until the animation has settled, so an outgoing state keeps rendering while it
    // fades out.
    if (transition.currentState == transition.targetState) {
        if (currentlyVisible.size != 1 || currentlyVisible[0] != transition.targetState) {
            // Once settled, drop every state except the target.
            currentlyVisible.removeAll { it != transition.targetState }
            contentMap.clear()
        }
    }
    // A missing entry for the target means either a new target or a map just cleared by pruning;
    // in both cases the target is placed in the list and every lambda is rebuilt.
    if (!contentMap.containsKey(transition.targetState)) {
        // If the target is already listed, for example after the toggle goes to true and back to
        // false before settling, it keeps its position instead of being appended a second time.
        val replacementIndex = currentlyVisible.indexOfFirst { it == transition.targetState }
        if (replacementIndex == -1) {
            currentlyVisible.add(transition.targetState)
        } else {
            currentlyVisible[replacementIndex] = transition.targetState
        }
        contentMap.clear()
        // Example: with [false] shown and target true, the list becomes [false, true] and two
        // lambdas are built; false animates to alpha 0 and true to 1, and once currentState is
        // true the list is pruned to [true].
        for (index in 0 until currentlyVisible.size) {
            val stateForContent = currentlyVisible[index]
            // stateForContent is a new val per iteration, so each lambda captures its own state;
            // its alpha targets 1 only while the transition's state equals that state, using
            // animationSpec for every change.
            contentMap[stateForContent] = {
                val alpha by transition.animateFloat(transitionSpec = { animationSpec }) {
                    if (it == stateForContent) 1f else 0f
                }
                Box(Modifier.graphicsLayer { this.alpha = alpha }) {
                    content(stateForContent)
                }
            }
        }
    }
    // key(state) ties each child's composition, including its animateFloat and anything content
    // remembers, to the state rather than the list position, so pruning one child does not reset
    // the other; later entries draw on top.
    Box(modifier) {
        for (index in 0 until currentlyVisible.size) {
            val stateForContent = currentlyVisible[index]
            key(stateForContent) {
                contentMap[stateForContent]?.invoke()
            }
        }
    }
}

@Composable
fun StatusChip(
    text: String,
    enabled: Boolean
) {
    // Example: text "Chat" with enabled false renders "Chat · off" in the variant color.
    Text(
        text = "$text \u00b7 ${if (enabled) "on" else "off"}",
        color = if (enabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToneDropdown(
    selectedTone: String,
    enabled: Boolean,
    onChange: (String) -> Unit,
    modifier: Modifier
) {
    // Local open flag, set to false again by dismissal or by picking a tone.
    var expanded by remember { mutableStateOf(false) }
    // The menu only opens while the row is enabled.
    ExposedDropdownMenuBox(
        expanded = expanded && enabled,
        onExpandedChange = { if (enabled) expanded = it },
        modifier = modifier
    ) {
        // The field is read-only and ignores edits; it only displays the label of selectedTone and
        // acts as the full-width anchor for the menu.
        OutlinedTextField(
            value = NotificationTone.toneLabel(selectedTone),
            onValueChange = {},
            readOnly = true,
            enabled = enabled,
            singleLine = true,
            modifier = Modifier.menuAnchor().fillMaxWidth()
        )
        ExposedDropdownMenu(expanded = expanded && enabled, onDismissRequest = { expanded = false }) {
            // Every tone is listed; picking one reports it through onChange and closes the menu.
            NotificationTone.tones.forEach { tone ->
                DropdownMenuItem(
                    text = { Text(NotificationTone.toneLabel(tone)) },
                    onClick = {
                        expanded = false
                        onChange(tone)
                    }
                )
            }
        }
    }
}

/**
 * Stateless settings screen: renders every group from state and reports each change through the
 * callbacks, with the optional ones defaulting to no-ops.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsContent(
    state: SettingsUiState,
    onApiBaseUrl: (String) -> Unit,
    onSaveUrl: () -> Unit,
    onPush: (Boolean) -> Unit,
    onLogout: () -> Unit,
    onDeleteAccount: () -> Unit,
    onRefresh: () -> Unit = {},
    onOpenWidgetInstall: () -> Unit = {},
    onThemeMode: (ThemeMode) -> Unit = {},
    onSetEventNotify: (String, Boolean) -> Unit = { _, _ -> },
    onSetEventSound: (String, Boolean) -> Unit = { _, _ -> },
    onSetEventTone: (String, String) -> Unit = { _, _ -> },
    onPreviewTone: (String) -> Unit = {},
    onSetBiometric: (Boolean) -> Unit = {},
    onCancel: () -> Unit = {},
    onAvailable: (Boolean) -> Unit = {}
) {
    // Dialog visibility is remembered locally, so it resets if this composable leaves composition.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // With zero content insets, the padding passed to the body accounts for the top bar but not
    // for system bars.
    Scaffold(
        topBar = { TopAppBar(title = { Text("Settings") }) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        // The whole screen sits in the pull-to-refresh box; a pull reloads the plan and features.
        PullToRefreshBox(
            isRefreshing = state.refreshing,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize().padding(padding)
        ) {
            // Padding is applied after verticalScroll, so the 16dp sits inside the scrolling
            // content rather than around the viewport.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The account card shows unless both the name and the email are blank.
                if (state.agentName.isNotBlank() || state.agentEmail.isNotBlank()) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                    ) {
                        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // A blank agent name falls back to "Agent" for the avatar and the title.
                            val name = if (state.agentName.isBlank()) "Agent" else state.agentName
                            Avatar(name, null, 52.dp)
                            Column {
                                Text(name, style = MaterialTheme.typography.titleLarge)
                                // Email and workspace lines are dropped when blank.
                                if (state.agentEmail.isNotBlank()) {
                                    Text(
                                        state.agentEmail,
                                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                }
                                if (state.workspaceName.isNotBlank()) {
                                    Text(
                                        state.workspaceName,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                        }
                    }
                }
                // The three banners stack in a fixed order, saved message, status, then error,
                // each only when its value is non-null.
                state.savedMessage?.let { NoticeBanner(it, BannerTone.Notice) }
                state.status?.let { NoticeBanner(it, BannerTone.Notice) }
                state.error?.let { NoticeBanner(it, BannerTone.Error) }
                // The Status group is present only when the profile has an availability. Security
                // depends on biometric support. All other groups always appear, in this order.
                if (state.availability != null) {
                    PreferenceGroup("Status") {
                        // SettingsRows returns a composable that is invoked at once; its callback
                        // casts the reported value to Boolean before passing it to onAvailable.
                        SettingsRows(state, { onAvailable(it as Boolean) }, 0)()
                    }
                }
                PreferenceGroup("Website") {
                    // installWidgetCard returns a function that is applied to this group's
                    // receiver to draw the card.
                    installWidgetCard(onOpenWidgetInstall)(this)
                }
                PreferenceGroup("Appearance") {
                    // Same pattern as the Status group, with the reported value cast to ThemeMode.
                    SettingsRows(state, { onThemeMode(it as ThemeMode) }, 1)()
                }
                PreferenceGroup("Notifications") {
                    // The push switch comes before the Alerts header.
                    SwitchSettingRow(
                        title = "Push notifications",
                        summary = "Get notified of visitor events when the app is in the background.",
                        checked = state.pushEnabled,
                        onCheckedChange = onPush
                    )
                    Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                        Text("Alerts", style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Choose notify, sound, and tone for each event. In-app alerts play the tone you pick here. Lock-screen sound still follows the Android notification channel.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Each event kind gets one divider and one section.
                    for (kind in VisitorEvents.validEvents) {
                        HorizontalDivider(Modifier.padding(start = 16.dp))
                        // Each callback closes over its loop kind, so a toggle reports the event
                        // it was drawn for, and validEvents fixes the order and number of
                        // sections.
                        NotificationPrefsSection(
                            kind,
                            state.notificationPrefs,
                            { onSetEventNotify(kind, it) },
                            { onSetEventSound(kind, it) },
                            { onSetEventTone(kind, it) },
                            onPreviewTone
                        )
                    }
                }
                if (state.biometricSupported) {
                    PreferenceGroup("Security") {
                        // Same SettingsRows pattern, with the reported value cast to Boolean for
                        // biometric unlock.
                        SettingsRows(state, { onSetBiometric(it as Boolean) }, 2)()
                        // While the enable prompt is open it can be called off here.
                        if (state.biometricBusy) {
                            TextButton(onClick = onCancel, modifier = Modifier.padding(horizontal = 8.dp)) { Text("Cancel") }
                        }
                    }
                }
                PreferenceGroup("Live connection") {
                    // The status text is shown exactly as the state holds it.
                    PreferenceRow("Status", state.realtimeStatus)
                    if (state.realtimeStatusDetail.isNotBlank()) {
                        Text(
                            state.realtimeStatusDetail,
                            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                PreferenceGroup("Plan") {
                    Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                        // A blank name shows "Current workspace"; "Acme" and active give "Acme · active".
                        val summary = (if (state.workspaceName.isNotBlank()) state.workspaceName else "Current workspace") +
                            (if (state.hasActiveSubscription) " \u00b7 active" else " \u00b7 inactive")
                        Text(summary, style = MaterialTheme.typography.titleMedium)
                        if (state.planName.isNotBlank()) {
                            Text(state.planName, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                        }
                        Spacer(Modifier.height(8.dp))
                        // Six rows in this fixed order, each driven by one entitlements flag.
                        val entitlements = state.entitlements
                        FeatureRow("Visitor radar", entitlements.visitorRadar)
                        FeatureRow("Image uploads", entitlements.imageUploads)
                        FeatureRow("Block visitors", entitlements.blockVisitors)
                        FeatureRow("Visitor geo", entitlements.visitorGeo)
                        FeatureRow("Typing indicators", entitlements.typingIndicators)
                        FeatureRow("Chat archive", entitlements.chatArchive)
                        // The extras line appears only for a non-empty list: ["SSO", "API"] gives "SSO · API".
                        if (state.featureLabels.isNotEmpty()) {
                            Spacer(Modifier.height(8.dp))
                            Text(
                                state.featureLabels.joinToString(" \u00b7 "),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // The refresh hint always shows last.
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "Pull down to refresh your plan and features.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                PreferenceGroup("Account") {
                    Column(
                        Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text("Connection details", style = MaterialTheme.typography.titleSmall)
                        // The field shows state.apiBaseUrl and reports each keystroke through
                        // onApiBaseUrl, so typed text only appears once the state reflects it; the
                        // field and Save are disabled while saving.
                        OutlinedTextField(
                            value = state.apiBaseUrl,
                            onValueChange = { onApiBaseUrl(it) },
                            label = { Text("API base URL") },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.isSaving,
                            singleLine = true
                        )
                        Text(
                            "Production is https://service.example/api/agent. Sign in again after changing this.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                        TextButton(onClick = onSaveUrl, enabled = !state.isSaving) { DialogButtonContent.saveUrlButton() }
                        // Logout calls onLogout directly, with no confirmation step.
                        Button(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { DialogButtonContent.logOutButton() }
                        // This button only opens the dialog below; onDeleteAccount is not called
                        // from here.
                        OutlinedButton(onClick = { showDeleteDialog = true }, modifier = Modifier.fillMaxWidth()) {
                            Text("Delete account")
                        }
                    }
                }
            }
        }
        // Deleting the account needs confirmation, and the dialog closes before onDeleteAccount
        // runs.
        if (showDeleteDialog) {
            AlertDialog(
                onDismissRequest = { showDeleteDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        showDeleteDialog = false
                        onDeleteAccount()
                    }) { Text("Delete account") }
                },
                dismissButton = {
                    TextButton(onClick = { showDeleteDialog = false }) { Text("Cancel") }
                },
                text = { Text("Delete your agent account and sign out of this device?") }
            )
        }
    }
}

/**
 * Connects SettingsViewModel to SettingsContent and turns the loggedOut flag into the onLoggedOut
 * navigation.
 */
@Composable
fun SettingsRoute(
    onLoggedOut: () -> Unit,
    onOpenWidgetInstall: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    // collectAsState recomposes this route on every new UI state.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on loggedOut, so the effect reruns only when that flag changes and navigates away once
    // it becomes true.
    LaunchedEffect(uiState.loggedOut) {
        if (uiState.loggedOut) onLoggedOut()
    }
    // StartupEffect gets true only when push is on, the agent is still logged in and sample data
    // is off.
    StartupEffect(uiState.pushEnabled && !uiState.loggedOut && !uiState.useSampleData)
    // The Unit key runs onScreenShown once each time this route enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onScreenShown()
    }
    // The host is given the current prompt from state and reports outcomes to onBiometricResult.
    BiometricPromptHost(uiState.biometricPrompt, viewModel::onBiometricResult)
    SettingsContent(
        state = uiState,
        onApiBaseUrl = viewModel::onApiBaseUrl,
        onSaveUrl = viewModel::saveApiBaseUrl,
        onPush = viewModel::setPushEnabled,
        onLogout = viewModel::logout,
        onDeleteAccount = viewModel::deleteAccount,
        onRefresh = viewModel::refresh,
        onOpenWidgetInstall = onOpenWidgetInstall,
        onThemeMode = viewModel::setThemeMode,
        onSetEventNotify = viewModel::setEventNotify,
        onSetEventSound = viewModel::setEventSound,
        onSetEventTone = viewModel::setEventTone,
        onPreviewTone = viewModel::previewTone,
        onSetBiometric = viewModel::setBiometricUnlock,
        onCancel = { viewModel.cancel() },
        onAvailable = viewModel::setAvailable
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ItemList(
    items: List<Pair<Any?, String>>,
    selected: Any?,
    onSelected: (Any?) -> Unit
) {
    // Chips wrap onto new lines with 8dp gaps both ways; every item equal to selected shows as
    // selected, and a null value matches a null selection.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Selection is by equality of each item's value with selected; the chip shows its label.
        items.forEach { (value, label) ->
            FilterChip(
                selected = value == selected,
                onClick = { onSelected(value) },
                label = { Text(text = label) }
            )
        }
    }
}

/**
 * Renders one event's title, description, Notify and Sound switches and tone picker from prefs,
 * reporting changes through per-event callbacks.
 */
@Composable
fun NotificationPrefsSection(
    kind: String,
    prefs: NotificationPrefs,
    onNotify: (Boolean) -> Unit,
    onSound: (Boolean) -> Unit,
    onTone: (String) -> Unit,
    onPreview: (String) -> Unit
) {
    // findEvent maps kind to an event key or null; an unknown kind leaves both switches off and
    // falls back to the message title and description.
    val notifyKey = VisitorEvents.findEvent(kind)
    val notify = if (notifyKey == null) false else prefs.events.isEnabled(notifyKey)
    val soundKey = VisitorEvents.findEvent(kind)
    // With no per-event sound settings, every event uses soundEnabled.
    val sound = if (soundKey == null) {
        false
    } else {
        (prefs.sounds ?: NotificationEvents(prefs.soundEnabled, prefs.soundEnabled, prefs.soundEnabled)).isEnabled(soundKey)
    }
    // The tone comes from toneForKind whether or not the kind is known.
    val tone = prefs.toneForKind(kind)
    Column(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
            val titleKey = VisitorEvents.findEvent(kind) ?: "visitor_message"
            // Any key other than arrived or left, including the fallback, shows the message texts.
            val title = when (titleKey) {
                "visitor_arrived" -> "Visitor lands on your site"
                "visitor_left" -> "Visitor leaves your site"
                else -> "Visitor sends a message"
            }
            Text(title, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            val descriptionKey = VisitorEvents.findEvent(kind) ?: "visitor_message"
            val description = when (descriptionKey) {
                "visitor_arrived" -> "Someone opens a page with your chat widget"
                "visitor_left" -> "A visitor\u2019s browser stops responding for a few minutes"
                else -> "New chat messages from visitors"
            }
            Text(
                description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        SwitchSettingRow(
            title = "Notify",
            summary = "Show an alert for this event.",
            checked = notify,
            onCheckedChange = onNotify,
            showDivider = false
        )
        // Sound is disabled while Notify is off, but its checked state still shows the stored
        // value.
        SwitchSettingRow(
            title = "Sound",
            summary = if (notify) "Play a tone with this alert." else "Turn Notify on to choose a sound.",
            checked = sound,
            onCheckedChange = onSound,
            enabled = notify,
            showDivider = false
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The dropdown follows Notify, so it is disabled and cannot open while Notify is off.
            ToneDropdown(tone, notify, onTone, Modifier.weight(1f))
            // Play stays enabled even with Notify off and previews the currently stored tone.
            TextButton(onClick = { onPreview(tone) }, enabled = true) {
                Text("Play")
            }
        }
    }
}

/**
 * Draws an avatar with an optional corner badge looked up from location.
 */
@Composable
fun AvatarWithName(name: String, location: String, modifier: Modifier, size: Dp) {
    // The badge lookup reruns only when location changes.
    val badge = remember(location) { avatarBadgeFor(location) }
    // Example: at size 40dp the badge is 40 × 0.42 = 16.8dp, drawn bottom-right on a
    // surface-colored circle; when no badge is found for location only the avatar shows.
    Box(modifier.size(size)) {
        Avatar(name, null, size)
        if (badge != null) {
            val badgeSize = size * 0.42f
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(badgeSize)
                    .border(1.5.dp, MaterialTheme.colorScheme.surface, CircleShape),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.surface
            ) {
                Icon(badge.icon, contentDescription = null, modifier = Modifier.size(badgeSize))
            }
        }
    }
}

/**
 * Connects UnlockViewModel to LoginContent and navigates once the session is both logged in and
 * unlocked.
 */
@Composable
fun LoginRoute(onLoggedIn: () -> Unit, onCreateAccount: () -> Unit, viewModel: UnlockViewModel = hiltViewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on both flags, so the check reruns when either changes; loggedIn true with
    // lockedSession true waits until lockedSession turns false.
    LaunchedEffect(uiState.loggedIn, uiState.lockedSession) {
        // A session still locked behind biometrics stays on this screen until it is unlocked.
        if (uiState.loggedIn && !uiState.lockedSession) onLoggedIn()
    }
    BiometricPromptHost(uiState.biometricPrompt, viewModel::onBiometricResult)
    // Email, password, submit and biometric unlock go to the view model, while create-account is
    // left to the caller.
    LoginContent(
        state = uiState,
        onEmail = viewModel::onEmail,
        onPassword = viewModel::onPassword,
        onSubmit = viewModel::submit,
        onBiometric = viewModel::unlockWithBiometrics,
        onCreateAccount = onCreateAccount
    )
}

/**
 * Stateless sign-in screen that renders the form from state and reports input and actions through
 * its callbacks.
 */
@Composable
fun LoginContent(
    state: LoginUiState,
    onEmail: (String) -> Unit,
    onPassword: (String) -> Unit,
    onSubmit: () -> Unit,
    onBiometric: () -> Unit = {},
    onCreateAccount: () -> Unit = {}
) {
    val colors = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    // The biometric button shows only while biometric unlock is on for a locked session and the
    // device can authenticate.
    val showBiometric = state.lockedSession && state.biometricSupport.isReady()
    Scaffold { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Sign In", style = typography.headlineMedium, color = colors.onBackground)
            // Submitting the form calls onSubmit through onUnlock, and the biometric option is
            // offered only when showBiometric is true.
            LoginFormContent(
                biometricAvailable = showBiometric,
                state = state,
                colors = colors,
                onUseBiometric = onBiometric,
                onEmailChange = onEmail,
                onUnlock = onSubmit,
                onPasswordChange = onPassword
            )
            // Sign-up is disabled while signing in.
            TextButton(onClick = onCreateAccount, enabled = !state.loading) { LoginButtons.createAccount(this) }
        }
    }
}

/**
 * Reads a JSON object whose keys are numeric ids into a map of counts; arrays and any other
 * element give an empty map.
 */
fun parseIdCounts(element: JsonElement): Map<Long, Int> {
    return when (element) {
        is JsonObject -> buildMap {
            for ((key, value) in element) {
                // Keys that are not plain base-10 longs are skipped; for example {"12": 3, "x": 1,
                // "7": "a"} yields {12=3, 7=0}.
                val id = key.toLongOrNull() ?: continue
                // A value that is not a primitive holding an Int, such as a nested object, the
                // string "a" or 1.5, counts as 0.
                put(id, (value as? JsonPrimitive)?.intOrNull ?: 0)
            }
        }
        is JsonArray -> emptyMap()
        else -> emptyMap()
    }
}

/**
 * Puts value in the high 32 bits and leaves the low 32 bits zero; for example 3 gives
 * 0x0000000300000000 and -1 gives 0xFFFFFFFF00000000.
 */
fun packIntX(value: Int): Long {
    return (value.toLong() shl 32) or (0L and 0xffffffffL)
}

/**
 * Packs first's raw float bits into the high half and second's into the low half, so each can be
 * recovered with Float.fromBits on its half.
 */
fun packFloats(first: Float, second: Float): Long {
    val high = first.toRawBits().toLong()
    // The mask stops sign extension of a negative second value from filling the high half; without
    // it, packFloats(1f, -1f) would lose first's bits.
    return (second.toRawBits().toLong() and 0xffffffffL) or (high shl 32)
}

/**
 * Returns an angle in degrees, passing the offset to atan2 as (x, y) and flipping the sign; for
 * example (1, 0) gives -90, (-1, 0) gives 90 and (0, 1) gives 0.
 */
fun angleOf(offset: Offset): Float {
    // The zero vector has no direction and is defined as 0.
    if (offset.x == 0f && offset.y == 0f) {
        return 0f
    }
    // atan2 yields radians in -π..π, so the result lies in -180..180 degrees.
    return -atan2(offset.x, offset.y) * 180f / PI.toFloat()
}

/**
 * Averages the positions of pointers that are down in both the previous and the current event,
 * reading current or previous positions per useCurrent; both modes filter the same pointers, so
 * the two averages are comparable.
 */
fun centroid(event: PointerEvent, useCurrent: Boolean): Offset {
    var sum = Offset.Zero
    var count = 0
    event.changes.forEach { change ->
        if (change.pressed && change.previousPressed) {
            sum += if (useCurrent) change.position else change.previousPosition
            count++
        }
    }
    // With no qualifying pointer there is nothing to average, and Offset.Unspecified is returned
    // instead of dividing by zero.
    if (count == 0) {
        return Offset.Unspecified
    }
    // Example: pointers at (0, 0) and (10, 0) give (5, 0).
    return sum / count.toFloat()
}

/**
 * Returns the mean distance of those same pointers from their centroid, so comparing the
 * useCurrent true and false results shows how far the pointers spread or pinched between events.
 */
fun centroidSize(event: PointerEvent, useCurrent: Boolean): Float {
    val center = centroid(event, useCurrent)
    var distanceSum = 0f
    // An unspecified centroid means no pointer qualified, so 0 is returned; otherwise the loop
    // below uses centroid's filter and count is at least one.
    if (center == Offset.Unspecified) {
        return 0f
    }
    var count = 0
    event.changes.forEach { change ->
        if (change.pressed && change.previousPressed) {
            distanceSum = ((if (useCurrent) change.position else change.previousPosition) - center).getDistance() + distanceSum
            count++
        }
    }
    // Example: pointers at (0, 0) and (10, 0) are each 5 from (5, 0), giving 5; a single pointer
    // gives 0.
    return distanceSum / count
}

/**
 * Accepts radix 2 through 36 and throws IllegalArgumentException for anything else, such as 1 or
 * 37.
 */
fun requireValidRadix(radix: Int) {
    if (2 > radix || radix >= 37) {
        throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
    }
}

/**
 * An exact match returns true at once; otherwise case is ignored only when ignoreCase is set.
 */
fun charsEqual(first: Char, second: Char, ignoreCase: Boolean): Boolean {
    if (first == second) {
        return true
    }
    if (!ignoreCase) {
        return false
    }
    val upperFirst = first.uppercaseChar()
    val upperSecond = second.uppercaseChar()
    // Comparing uppercase forms and then their lowercase forms also matches characters whose case
    // mappings do not round-trip, where the uppercase check alone would fail.
    return upperFirst == upperSecond || upperFirst.lowercaseChar() == upperSecond.lowercaseChar()
}

// True when both packed float halves are finite.
fun isFinitePacked(packed: Long): Boolean {
    // Keeps only the exponent bits of each 32-bit half and flips them, so a half becomes zero
    // exactly when its exponent is all ones, as for infinity and NaN.
    val exponents = (packed and 0x7f8000007f800000L) xor 0x7f8000007f800000L
    // Subtracting one from each half and masking the top bits flags only a half that was zero, so
    // the result is 0 only when both floats are finite; packFloats(1f, Float.POSITIVE_INFINITY)
    // gives false.
    return (exponents.inv() and (exponents - 0x100000001L) and 0x8000000080000000UL.toLong()) == 0L
}

fun isSpecifiedPacked(packed: Long): Boolean {
    // Clears each half's sign bit before comparing, so a value matching UnspecifiedPackedFloats
    // apart from its signs counts as unspecified.
    return (packed and 0x7fffffff7fffffffL) != UnspecifiedPackedFloats
}

fun isUnspecifiedPacked(packed: Long): Boolean {
    // Uses the same mask as isSpecifiedPacked, so it returns the opposite result for every input.
    return (packed and 0x7fffffff7fffffffL) == UnspecifiedPackedFloats
}

fun isWhitespaceChar(c: Char): Boolean {
    // Combines the two JDK tests, so characters such as the no-break space, rejected by
    // isWhitespace but accepted by isSpaceChar, count as whitespace.
    return Character.isWhitespace(c) || Character.isSpaceChar(c)
}

// Two NaN floats packed into one long.
private const val UnspecifiedPackedFloats = 0x7FC000007FC00000L
