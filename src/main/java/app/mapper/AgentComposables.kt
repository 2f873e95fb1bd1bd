package app.mapper

import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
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
import androidx.compose.material3.ExposedDropdownMenu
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
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.avatar.Avatar
import app.badge.avatarBadgeFor
import app.biometrics.BiometricPromptHost
import app.flow.StateHolder
import app.flow.createContinuation
import app.input.EditorInfoApi30
import app.auth.ui.LoginUiState
import app.login.LoginViewModel
import app.notifications.eventKeyFor
import app.permissions.NotificationPermissionEffect
import app.settings.SettingsUiState
import app.settings.SettingsViewModel
import app.theme.BusyColor
import app.theme.OnlineColor
import app.ui.ScreenCallbacks
import click.sendchat.agent.data.model.NotificationEvents
import click.sendchat.agent.data.model.NotificationPrefs
import click.sendchat.agent.data.model.ThemeMode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import O.X1_2
import O.h3_2
import java.util.ArrayList
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.min

abstract class AgentComposables : ScreenCallbacks {
    /**
     * No-op defaults let subclasses override only the callbacks they need.
     */
    override fun onStart() {}

    override fun onStop() {}
}

fun createStateHolder(block: suspend StateHolder.() -> Unit): StateHolder {
    val holder = StateHolder()
    holder.nextStep = createContinuation(holder, holder, block)
    return holder
}

@Composable
fun NameHeader(
    name: String,
    selected: Boolean,
    modifier: Modifier,
    size: Dp,
    enabled: Boolean
) {
    // The header always renders at a fixed avatar size.
    val avatarSize = 36.dp
    Box(modifier.size(avatarSize)) {
        // Blank names fall back to "Agent" for the avatar.
        Avatar(if (name.isBlank()) "Agent" else name, null, avatarSize)
        // The dot is BusyColor when selected and enabled, OnlineColor when only selected, and the
        // outline color otherwise.
        val dotColor = if (selected && enabled) BusyColor else if (selected) OnlineColor else MaterialTheme.colorScheme.outline
        // The dot is 32% of the avatar (about 11.5 dp) and sits 1 dp past the corner. A
        // surface-colored ring separates it from the avatar.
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
    val transition = updateTransition(targetState, label = "Crossfade")
    CrossfadeContent(transition, Modifier, animationSpec, null, content)
}

@Composable
fun CrossfadeContent(
    transition: Transition<Boolean>,
    modifier: Modifier,
    animationSpec: FiniteAnimationSpec<Float>,
    contentKey: ((Boolean) -> Any?)?,
    content: @Composable (Boolean) -> Unit
) {
    // Lists every state still drawn, seeded with the current state so the first composition shows
    // it. Boolean states cap this at two entries.
    val currentlyVisible = remember { mutableStateListOf<Boolean>().apply { add(transition.currentState) } }
    val contentMap = remember { mutableScatterMapOf<Boolean, @Composable () -> Unit>() }
    // Pruning runs only when the list is not already just the target, so settled recompositions
    // keep their lambdas.
    if (transition.currentState == transition.targetState) {
        if (currentlyVisible.size != 1 || currentlyVisible[0] != transition.targetState) {
            // Once settled, drop every state except the target.
            currentlyVisible.removeAll { it != transition.targetState }
            // Clearing the map forces the block below to rebuild content for the target.
            contentMap.clear()
        }
    }
    // A new target is appended, and a target already listed keeps its position. Then every visible
    // state's lambda is rebuilt, so all of them use the current transition and spec.
    if (!contentMap.containsKey(transition.targetState)) {
        val replacementIndex = currentlyVisible.indexOfFirst { it == transition.targetState }
        if (replacementIndex == -1) {
            currentlyVisible.add(transition.targetState)
        } else {
            currentlyVisible[replacementIndex] = transition.targetState
        }
        contentMap.clear()
        for (index in 0 until currentlyVisible.size) {
            val stateForContent = currentlyVisible[index]
            contentMap[stateForContent] = {
                val alpha by transition.animateFloat(transitionSpec = { animationSpec }) {
                    // Each entry animates to 1 when its own state is the target and to 0
                    // otherwise, so outgoing and incoming content fade together.
                    if (it == stateForContent) 1f else 0f
                }
                Box(Modifier.graphicsLayer { this.alpha = alpha }) {
                    content(stateForContent)
                }
            }
        }
    }
    Box(modifier) {
        for (index in 0 until currentlyVisible.size) {
            val stateForContent = currentlyVisible[index]
            // key ties each child's composition to its state, so remembered state follows the
            // state and not the list position.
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
    // Renders text such as "Sound · on", and the color dims to onSurfaceVariant when off.
    Text(
        text = "$text \u00b7 ${if (enabled) "on" else "off"}",
        color = if (enabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToggleRow(
    label: String,
    checked: Boolean,
    onChange: (String) -> Unit,
    modifier: Modifier
) {
    var expanded by remember { mutableStateOf(false) }
    // The menu only opens while the row is enabled.
    ExposedDropdownMenuBox(
        expanded = expanded && checked,
        onExpandedChange = { if (checked) expanded = it },
        modifier = modifier
    ) {
        // The field is display only: it is read-only and edits are ignored.
        OutlinedTextField(
            value = label,
            onValueChange = {},
            readOnly = true,
            enabled = checked,
            singleLine = true,
            modifier = Modifier.menuAnchor().fillMaxWidth()
        )
        ExposedDropdownMenu(expanded = expanded && checked, onDismissRequest = { expanded = false }) {
            // The single item reports the current label back through onChange and closes the menu.
            DropdownMenuItem(
                text = { Text(label) },
                onClick = {
                    expanded = false
                    onChange(label)
                }
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsContent(
    state: SettingsUiState,
    onApiBaseUrl: (String) -> Unit,
    onSaveUrl: () -> Unit,
    onPush: (Boolean) -> Unit,
    onSample: (Boolean) -> Unit,
    onLogout: () -> Unit,
    onLogoutAll: () -> Unit,
    onThemeMode: (ThemeMode) -> Unit = {},
    onSetEventNotify: (String, Boolean) -> Unit = { _, _ -> },
    onSetEventSound: (String, Boolean) -> Unit = { _, _ -> },
    onSetEventTone: (String, String) -> Unit = { _, _ -> },
    onPreviewTone: (String) -> Unit = {},
    onSetBiometric: (Boolean) -> Unit = {},
    onCancel: () -> Unit = {},
    onBack: () -> Unit = {},
    onAvailable: (Boolean) -> Unit = {}
) {
    var showLogoutAllDialog by remember { mutableStateOf(false) }
    // A null URL shows as an empty field.
    val apiBaseUrl = state.apiBaseUrl ?: ""
    Scaffold(
        topBar = { TopAppBar(title = { Text("Settings") }) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The URL field and Save are disabled while saving.
            OutlinedTextField(
                value = apiBaseUrl,
                onValueChange = { onApiBaseUrl(it) },
                label = { Text("Backend URL") },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isSaving,
                singleLine = true
            )
            TextButton(onClick = onSaveUrl, enabled = !state.isSaving) { Text("Save") }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Push notifications", modifier = Modifier.weight(1f))
                Switch(checked = state.pushEnabled, onCheckedChange = onPush)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Sample data", modifier = Modifier.weight(1f))
                Switch(checked = state.usingSampleData, onCheckedChange = onSample)
            }
            Button(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("Log out") }
            OutlinedButton(onClick = { showLogoutAllDialog = true }, modifier = Modifier.fillMaxWidth()) {
                Text("Log out everywhere")
            }
        }
        // Logging out everywhere needs confirmation, and the dialog closes before onLogoutAll
        // runs.
        if (showLogoutAllDialog) {
            AlertDialog(
                onDismissRequest = { showLogoutAllDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        showLogoutAllDialog = false
                        onLogoutAll()
                    }) { Text("Log out everywhere") }
                },
                dismissButton = {
                    TextButton(onClick = { showLogoutAllDialog = false }) { Text("Cancel") }
                },
                text = { Text("Sign out of all devices?") }
            )
        }
    }
}

@Composable
fun SettingsRoute(
    onLoggedOut: () -> Unit,
    onBack: () -> Unit,
    viewModel: SettingsViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on loggedOut, so this reruns when the flag changes and calls onLoggedOut only while it
    // is true.
    LaunchedEffect(uiState.loggedOut) {
        if (uiState.loggedOut) onLoggedOut()
    }
    // The permission effect gets true only when push is on, the user is still logged in and sample
    // data is off.
    NotificationPermissionEffect(uiState.pushEnabled && !uiState.loggedOut && !uiState.usingSampleData)
    // The Unit key runs onScreenShown once each time this route enters composition.
    LaunchedEffect(Unit) {
        viewModel.onScreenShown()
    }
    BiometricPromptHost(uiState.biometricPrompt, viewModel::onBiometricResult)
    SettingsContent(
        state = uiState,
        onApiBaseUrl = viewModel::onApiBaseUrl,
        onSaveUrl = viewModel::saveApiBaseUrl,
        onPush = viewModel::setPushEnabled,
        onSample = viewModel::setSampleData,
        onLogout = viewModel::logout,
        onLogoutAll = viewModel::logoutAll,
        onThemeMode = viewModel::setThemeMode,
        onSetEventNotify = viewModel::setEventNotify,
        onSetEventSound = viewModel::setEventSound,
        onSetEventTone = viewModel::setEventTone,
        onPreviewTone = viewModel::previewTone,
        onSetBiometric = viewModel::setBiometricUnlock,
        onCancel = { viewModel.cancel() },
        onBack = onBack,
        onAvailable = viewModel::setAvailable
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ItemList(
    list: ArrayList<Any?>,
    selected: Any?,
    onClick: (Any?) -> Unit
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Selection is by equality with selected. Labels use toString, so a null item reads
        // "null".
        list.forEach { item ->
            FilterChip(
                selected = item == selected,
                onClick = { onClick(item) },
                label = { Text(text = item.toString()) }
            )
        }
    }
}

@Composable
fun NotificationPrefsSection(
    kind: String,
    prefs: NotificationPrefs,
    onNotify: (Boolean) -> Unit,
    onSound: (Boolean) -> Unit,
    onTone: (String) -> Unit,
    onPreview: (String) -> Unit
) {
    val notifyKey = eventKeyFor(kind)
    // A kind with no event key shows both Notify and Sound as off.
    val notify = if (notifyKey == null) false else prefs.notify.isEnabled(notifyKey)
    val soundKey = eventKeyFor(kind)
    // With no per-event sound settings, every event uses soundDefault.
    val sound = if (soundKey == null) {
        false
    } else {
        (prefs.sound ?: NotificationEvents(prefs.soundDefault, prefs.soundDefault, prefs.soundDefault)).isEnabled(soundKey)
    }
    val tone = prefs.toneFor(kind)
    Column(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
            // Unknown kinds fall back to the message title and description.
            val titleKey = eventKeyFor(kind) ?: "visitor_message"
            val title = when (titleKey) {
                "visitor_arrived" -> "Visitor lands on your site"
                "visitor_left" -> "Visitor leaves your site"
                else -> "Visitor sends a message"
            }
            Text(title, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            val descriptionKey = eventKeyFor(kind) ?: "visitor_message"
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
        // The Sound switch and the tone menu are disabled while Notify is off. Play stays enabled.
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
            ToggleRow(tone, notify, onTone, Modifier.weight(1f))
            TextButton(onClick = { onPreview(tone) }, enabled = true) {
                Text("Play")
            }
        }
    }
}

@Composable
fun AvatarWithName(name: String, initial: String, modifier: Modifier, size: Dp) {
    // The badge lookup reruns only when initial changes.
    val badge = remember(initial) { avatarBadgeFor(initial) }
    Box(Modifier.size(size)) {
        Avatar(name, null, size)
        if (badge != null) {
            // The badge is 42% of the avatar, so a 40 dp avatar gets a 16.8 dp badge.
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

@Composable
fun LoginRoute(onLoggedIn: () -> Unit, onBack: () -> Unit, viewModel: LoginViewModel = viewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    LaunchedEffect(Unit) {
        viewModel.onScreenShown()
    }
    LaunchedEffect(uiState.loggedIn) {
        // loggedIn is compared with true, so both null and false stay on this screen.
        if (uiState.loggedIn == true) onLoggedIn()
    }
    BiometricPromptHost(uiState.biometricPrompt, viewModel::onBiometricResult)
    LoginContent(
        state = uiState,
        onEmail = viewModel::onEmail,
        onPassword = viewModel::onPassword,
        onApiBaseUrl = viewModel::onApiBaseUrl,
        onSubmit = viewModel::submit,
        onSamplePreview = viewModel::previewWithSampleData,
        onBiometric = viewModel::requestBiometricUnlock,
        onBack = onBack
    )
}

@Composable
fun LoginContent(
    state: LoginUiState,
    onEmail: (String) -> Unit,
    onPassword: (String) -> Unit,
    onApiBaseUrl: (String) -> Unit,
    onSubmit: () -> Unit,
    onSamplePreview: () -> Unit,
    onBiometric: () -> Unit = {},
    onBack: () -> Unit = {}
) {
    val colors = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    // The biometric button shows only when biometrics are supported and the availability check
    // allows authentication.
    val showBiometric = state.biometricSupport && state.biometricAvailability.canAuthenticate()
    Scaffold { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Sign In", style = typography.headlineMedium, color = colors.onBackground)
            OutlinedTextField(
                value = (state.email ?: "").takeIf { it.isNotEmpty() } ?: "",
                onValueChange = { onEmail(it) },
                label = { Text("Email") },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isLoading,
                singleLine = true
            )
            OutlinedTextField(
                value = state.password ?: "",
                onValueChange = { onPassword(it) },
                label = { Text("Password") },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isLoading,
                singleLine = true,
                visualTransformation = PasswordVisualTransformation()
            )
            OutlinedTextField(
                value = state.apiBaseUrl ?: "",
                onValueChange = { onApiBaseUrl(it) },
                label = { Text("Backend URL") },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isLoading,
                singleLine = true
            )
            // The inputs and Sign In are disabled while loading. Sample preview and Back stay
            // usable.
            Button(onClick = onSubmit, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) {
                Text("Sign In")
            }
            if (showBiometric) {
                OutlinedButton(onClick = onBiometric, modifier = Modifier.fillMaxWidth()) {
                    Text("Unlock with biometrics")
                }
            }
            TextButton(onClick = onSamplePreview) { Text("Preview with sample data") }
            TextButton(onClick = onBack) { Text("Back") }
        }
    }
}

fun walkViewParents(connection: InputConnection?, info: EditorInfo, view: TextView) {
    if (connection != null && info.hintText == null) {
        var parent: ViewParent? = view.parent
        // Climbs until the parent is null or not a View.
        while (parent is View) {
            parent = parent.parent
        }
    }
}

fun setInitialSurroundingText(info: EditorInfo, sequence: CharSequence) {
    val sdk = Build.VERSION.SDK_INT
    if (sdk >= 30) {
        // From API 30 the text is stored through the platform EditorInfo call instead of the
        // extras below.
        EditorInfoApi30.setInitialSurroundingText(info, sequence)
        return
    }
    if (sdk >= 30) {
        EditorInfoApi30.setInitialSurroundingText(info, sequence)
        return
    }
    // The selection may arrive reversed. These lines put the smaller end in selStart and the
    // larger in selEnd.
    var selEnd = info.initialSelStart
    val otherEnd = info.initialSelEnd
    val selStart = if (selEnd > otherEnd) otherEnd else selEnd
    if (selEnd <= otherEnd) {
        selEnd = otherEnd
    }
    val length = sequence.length
    // A selection outside the text (negative start or end past the length) stores null text with
    // head and end 0.
    if (selStart >= 0 && selEnd <= length) {
        val variation = info.inputType and 0xfff
        // Password inputs never expose their surrounding text.
        if (variation != 129 && variation != 225 && variation != 18) {
            // Text of up to 2048 chars goes in whole, with the selection unchanged.
            if (length <= 2048) {
                putSurroundingText(info, sequence, selStart, selEnd)
                return
            }
            val selLength = selEnd - selStart
            // Text over 2048 chars is cut to a 2048-char window. A selection longer than 1024
            // chars is dropped from the window, and the cursor collapses to where that selection
            // began.
            val keptSelection = if (selLength > 1024) 0 else selLength
            val afterLength = sequence.length - selEnd
            val budget = 2048 - keptSelection
            // Up to 80% of the budget goes before the selection and the rest after it, and room
            // one side does not need goes to the other. For 5000 chars with the cursor at 3000:
            // after = min(2000, 2048 - 1638) = 410, before = min(3000, 2048 - 410) = 1638, start =
            // 1362, and head and end are both 1638.
            var after = min(afterLength, budget - min(selStart, (budget * 0.8).toInt()))
            var before = min(selStart, budget - after)
            var start = selStart - before
            // Avoid cutting a surrogate pair in half.
            if (Character.isLowSurrogate(sequence[start])) {
                start++
                before--
            }
            if (Character.isHighSurrogate(sequence[selEnd + after - 1])) {
                after--
            }
            // The selection is made relative to the window start: head is before, and end is
            // before plus the kept selection length.
            val newSelEnd = before + keptSelection
            val total = newSelEnd + after
            putSurroundingText(
                info,
                if (keptSelection != selLength) {
                    TextUtils.concat(
                        sequence.subSequence(start, start + before),
                        sequence.subSequence(selEnd, after + selEnd)
                    )
                } else {
                    sequence.subSequence(start, total + start)
                },
                before,
                newSelEnd
            )
            return
        }
        putSurroundingText(info, null, 0, 0)
        return
    }
    putSurroundingText(info, null, 0, 0)
}

fun putSurroundingText(info: EditorInfo, sequence: CharSequence?, head: Int, end: Int) {
    // Extras can be null on a fresh EditorInfo, so a Bundle is created before writing.
    if (info.extras == null) {
        info.extras = Bundle()
    }
    // The text is copied into a SpannableStringBuilder, which keeps its spans. A null sequence
    // stores null and clears any earlier text.
    val builder = if (sequence != null) SpannableStringBuilder(sequence) else null
    // Readers find these values by these exact key strings.
    info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", builder)
    info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", head)
    info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", end)
}

fun parseIdCounts(element: JsonElement): Map<Long, Int> {
    // Only an object yields entries. Arrays and primitives give an empty map.
    return when (element) {
        is JsonObject -> buildMap {
            for ((key, value) in element) {
                // Keys that are not whole numbers are skipped, and values that are not int
                // primitives count as 0. For example, {"7": 3, "x": 1, "9": "a"} gives {7=3, 9=0}.
                val id = key.toLongOrNull() ?: continue
                put(id, (value as? JsonPrimitive)?.intOrNull ?: 0)
            }
        }
        is JsonArray -> emptyMap()
        else -> emptyMap()
    }
}

fun packIntX(value: Int): Long {
    // The value lands in the high 32 bits and the low half is always zero: packIntX(3) =
    // 0x0000000300000000.
    return (value.toLong() shl 32) or (0L and 0xffffffffL)
}

fun packFloats(first: Float, second: Float): Long {
    // toLong sign-extends the raw bits of negative floats, so the low half must be masked before
    // the OR. The high half's extra bits are shifted out. packFloats(1f, 2f) = 0x3F80000040000000.
    val high = first.toRawBits().toLong()
    return (second.toRawBits().toLong() and 0xffffffffL) or (high shl 32)
}

// Waits for an event in which every pointer has just gone down unconsumed.
suspend fun AwaitPointerEventScope.awaitFirstPress(): PointerInputChange {
    while (true) {
        // Events with any consumed, already-held or lifted pointer are skipped. The loop ends only
        // by returning or by cancellation.
        val event = awaitPointerEvent(PointerEventPass.Main)
        if ((event.b and 0x42) != 0 &&
            event.changes.all { !it.isConsumed && !it.previousPressed && it.pressed }
        ) {
            return event.changes[0]
        }
    }
}

@Composable
fun accentColors(): h3_2 {
    return X1_2.c(
        Color(0),
        Color(0),
        MaterialTheme.colorScheme.primary,
        MaterialTheme.colorScheme.primary,
        Color(0),
        MaterialTheme.colorScheme.primary
    )
}

fun angleOf(offset: Offset): Float {
    // A zero offset has no direction and returns 0.
    if (offset.x == 0f && offset.y == 0f) {
        return 0f
    }
    // The arguments are (x, y), so 0 degrees points along +y and the result is negated: (0, 1)
    // gives 0, (1, 0) gives -90 and (-1, 0) gives 90.
    return -atan2(offset.x, offset.y) * 180f / PI.toFloat()
}

fun centroid(event: PointerEvent, useCurrent: Boolean): Offset {
    var sum = Offset.Zero
    var count = 0
    event.changes.forEach { change ->
        if (change.pressed && change.previousPressed) {
            sum += if (useCurrent) change.position else change.previousPosition
            count++
        }
    }
    // With no held pointer the result is Offset.Unspecified, which callers must check before doing
    // arithmetic.
    if (count == 0) {
        return Offset.Unspecified
    }
    return sum / count.toFloat()
}

fun centroidSize(event: PointerEvent, useCurrent: Boolean): Float {
    val center = centroid(event, useCurrent)
    var distanceSum = 0f
    // An Unspecified centroid means no held pointers, so returning here also keeps the final
    // division away from zero.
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
    // This uses the same filter as centroid, so count is at least 1 here. Held pointers at (0, 0)
    // and (10, 0) give center (5, 0) and a size of 5.
    return distanceSum / count
}

fun requireValidRadix(radix: Int) {
    // Accepts radix 2 through 36 inclusive. Anything else throws IllegalArgumentException.
    if (2 > radix || radix >= 37) {
        throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
    }
}

fun charsEqual(first: Char, second: Char, ignoreCase: Boolean): Boolean {
    if (first == second) {
        return true
    }
    if (!ignoreCase) {
        return false
    }
    // Comparing the lowercase of both uppercase forms also matches characters whose uppercase
    // mappings differ but whose lowercase forms agree.
    val upperFirst = first.uppercaseChar()
    val upperSecond = second.uppercaseChar()
    return upperFirst == upperSecond || upperFirst.lowercaseChar() == upperSecond.lowercaseChar()
}

// True when both packed float halves are finite.
fun isFinitePacked(packed: Long): Boolean {
    // The xor zeroes a 32-bit half exactly when its exponent bits are all ones, which is the
    // Infinity and NaN pattern.
    val exponents = (packed and 0x7f8000007f800000L) xor 0x7f8000007f800000L
    // The ~x & (x - 1) & sign-bit test is nonzero when either half of the xor result is zero, so
    // any non-finite half gives false. For example, packFloats(1f, Float.NaN) gives false.
    return (exponents.inv() and (exponents - 0x100000001L) and 0x8000000080000000UL.toLong()) == 0L
}

fun isSpecifiedPacked(packed: Long): Boolean {
    // Clearing both sign bits makes a negated NaN pair count as unspecified too. NaNs with any
    // other payload are treated as specified.
    return (packed and 0x7fffffff7fffffffL) != UnspecifiedPackedFloats
}

fun isUnspecifiedPacked(packed: Long): Boolean {
    return (packed and 0x7fffffff7fffffffL) == UnspecifiedPackedFloats
}

fun isWhitespaceChar(c: Char): Boolean {
    // Character.isWhitespace excludes no-break spaces such as U+00A0, and isSpaceChar adds them.
    return Character.isWhitespace(c) || Character.isSpaceChar(c)
}

// Two NaN floats packed into one long.
private const val UnspecifiedPackedFloats = 0x7FC000007FC00000L
