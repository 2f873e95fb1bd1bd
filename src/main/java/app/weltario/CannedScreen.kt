/*
 * Shows the canned replies list with an add button and one shared add/edit dialog. CannedRoute
 * hands the Hilt view model to WeltaRioScreen, which collects its flows and adapts its callbacks.
 * WeltaRioScreenContent keeps the editor state. Two remembered flags drive the dialog: showEditor
 * for a new reply and editing for an existing one. Saving or cancelling clears both.
 */
package app.weltario

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.chat2.CannedMacro
import kotlinx.coroutines.launch

/** The Canned tab's route. */
@Composable
fun CannedRoute(viewModel: WeltaRioViewModel = hiltViewModel()) {
    WeltaRioScreen(viewModel)
}

@Composable
fun WeltaRioScreen(vm: WeltaRioViewModel) {
    // Both flows are collected only while the lifecycle is at least started, so no updates arrive
    // while the screen is in the background.
    val replies by vm.replies.collectAsStateWithLifecycle()
    val state by vm.state.collectAsStateWithLifecycle()
    // save suspends, so it runs in this composition-bound scope; leaving the screen cancels a save
    // that is still in progress.
    val scope = rememberCoroutineScope()
    WeltaRioScreenContent(
        replies,
        state,
        onRefresh = vm::refresh,
        onSave = { id, shortcut, title, body -> scope.launch { vm.save(id, shortcut, title, body) } },
        onDelete = vm::delete,
        onClearNotice = vm::clearNotice,
    )
}

/**
 * Takes only data and callbacks; the two editor flags are its own remembered state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WeltaRioScreenContent(
    replies: List<CannedMacro>,
    state: CannedUiState,
    onRefresh: () -> Unit,
    onSave: (Long?, String, String, String) -> Unit,
    onDelete: (CannedMacro) -> Unit,
    onClearNotice: () -> Unit,
) {
    // Remembered with no key, so the open editor and the reply being edited survive changes to
    // replies or state.
    val editing = remember { mutableStateOf<CannedMacro?>(null) }
    // The add button sets this flag and leaves editing null, so the dialog opens with empty fields
    // and saves with a null id, which adds a reply.
    val showEditor = remember { mutableStateOf(false) }
    // WeltaRioContent receives both editor flags and a delete callback that ignores a null macro.
    // The function it returns is called with the scaffold padding.
    Scaffold(
        topBar = { TopAppBar(title = { Text("Canned replies") }) },
        floatingActionButton = {
            FloatingActionButton(onClick = { showEditor.value = true }) {
                Icon(Icons.Filled.Add, contentDescription = "Add reply")
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        WeltaRioContent(
            1,
            replies,
            state,
            onClearNotice,
            { macro -> if (macro != null) onDelete(macro) },
            onRefresh,
            showEditor,
            editing,
        ).invoke(padding)
    }
    // Read once per composition, so the confirm lambda keeps the id of the reply that was open.
    // For example, editing id 7 saves with 7, and a new reply saves with null.
    val editingMacro = editing.value
    // Either flag opens the dialog. Save and cancel clear both, so the dialog cannot reopen on the
    // old reply.
    if (showEditor.value || editingMacro != null) {
        CannedMacroDialog(
            macro = editingMacro,
            onDismiss = {
                showEditor.value = false
                editing.value = null
            },
            onConfirm = { shortcut, title, body ->
                onSave(editingMacro?.id, shortcut, title, body)
                showEditor.value = false
                editing.value = null
            },
        )
    }
}

/** Add or edit dialog: shortcut, title and body; a null [macro] starts with empty fields. */
@Composable
fun CannedMacroDialog(
    macro: CannedMacro?,
    onDismiss: () -> Unit,
    onConfirm: (String, String, String) -> Unit,
) {
    // Each field's state is keyed by macro?.id: opening another reply reloads the fields, the same
    // id keeps what the user typed.
    val shortcut = remember(macro?.id) { mutableStateOf(macro?.shortcut ?: "") }
    val title = remember(macro?.id) { mutableStateOf(macro?.title ?: "") }
    val body = remember(macro?.id) { mutableStateOf(macro?.body ?: "") }
    // Save passes the field texts up exactly as typed, with no trimming or checks, so blank fields
    // reach onSave unchanged.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(shortcut.value, title.value, body.value) }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(if (macro == null) "New canned reply" else "Edit canned reply") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Shortcut and title are single-line; the message field starts three lines tall
                // and has no maximum, so it grows with its text.
                OutlinedTextField(
                    value = shortcut.value,
                    onValueChange = { shortcut.value = it },
                    label = { Text("Shortcut") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { title.value = it },
                    label = { Text("Title") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = body.value,
                    onValueChange = { body.value = it },
                    label = { Text("Message") },
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}
