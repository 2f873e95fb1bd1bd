/*
 * Shows the update dialog for the view model's current status. While on screen it registers a
 * process-lifecycle observer, so updates are checked again each time the app returns to the
 * foreground. A required status blocks the app. An optional one shows until dismissed turns true,
 * and both ways of closing it call later. Any other status shows nothing.
 */
package app.update.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.chat.model.OptionalUpdate
import app.chat.model.RequiredUpdate
import app.update.model.StoreUpdateSource
import app.update.model.updateSourceOf

/**
 * Checks for an app update each time the app comes to the foreground and shows the update dialog:
 * an optional update offers "Update now" and "Later", a required one only "Update now".
 */
@Composable
fun UpdateDialogHost(viewModel: UpdateViewModel = hiltViewModel()) {
    // SwitchFunction adds the observer and returns its onDispose result. Keying on viewModel
    // registers it again only when the instance changes.
    DisposableEffect(viewModel) { SwitchFunction(viewModel, 0).invoke(this) as DisposableEffectResult }
    val status by viewModel.uiState.collectAsStateWithLifecycle()
    // Only the optional dialog reads this flag; a required update ignores it.
    val dismissed by viewModel.dismissed.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Both branches fall back to fixed wording when the status carries no message.
    when (val update = status) {
        is RequiredUpdate -> {
            // The source is worked out again on each recomposition. A store source passes 0 to the
            // click action and a link passes 1.
            val source = updateSourceOf(update.playUrl, context.packageName)
            // No way out but updating: back and outside taps do nothing.
            AlertDialog(
                onDismissRequest = {},
                properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
                title = { Text("Update required") },
                text = { Text(update.message ?: "This version is no longer supported. Update to keep using the app.") },
                confirmButton = {
                    Button(
                        onClick = PackageActionFunction(context, source, if (source is StoreUpdateSource) 0 else 1),
                        content = UpdateDialogButtons.updateNowButton,
                    )
                },
            )
        }
        is OptionalUpdate -> if (!dismissed) {
            val source = updateSourceOf(update.playUrl, context.packageName)
            // Unlike the required dialog, back and outside taps call later, the same as the Later
            // button.
            AlertDialog(
                onDismissRequest = viewModel::later,
                title = { Text("Update available") },
                text = { Text(update.message ?: "A new version of the app is available.") },
                confirmButton = {
                    TextButton(
                        onClick = PackageActionFunction(context, source, if (source is StoreUpdateSource) 0 else 1),
                        content = UpdateDialogButtons.updateNowTextButton,
                    )
                },
                dismissButton = {
                    TextButton(onClick = viewModel::later, content = UpdateDialogButtons.laterTextButton)
                },
            )
        }
        else -> Unit
    }
}
