/*
 * Packs the arguments of a UI callback into three untyped slots and a kind code, and on invoke
 * casts them back to the types that branch expects, so a slot holding the wrong type makes the
 * cast throw. Kind 0 creates a unique cache file, exposes it through a FileProvider URI, stores
 * that URI in state and starts the camera launcher with it. Kind 1 opens a sheet when any upload
 * is allowed. Kind 2 downloads or opens an attachment and reports the outcome in a toast. The
 * remaining kinds close a sheet or menu and then pass on a message or URL.
 */
package app.chat.ui2

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import app.chat.model.DocumentUploads
import app.chat.model.MessageUtils
import app.chat.ui.ChatUtils
import app.chat2.ChatMessage
import java.io.File
import java.util.UUID

// Runs one of several UI actions, chosen by kind.
class ChatClickAction(
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val context = primary as Context
                val launch = secondary as ActivityResultLauncher<Uri>
                val photoUrlState = tertiary as MutableState<Uri?>

                // mkdirs runs on every call, so the folder is recreated if the cache was cleared;
                // the random UUID gives each capture its own file.
                val captureDir = File(context.cacheDir, "sendchat-camera").also { it.mkdirs() }
                val file = File(captureDir, "capture-${UUID.randomUUID()}.jpg")
                // The authority must match a provider registered as the package name plus
                // .fileprovider, or getUriForFile throws.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )

                // The state is set before launching, so it already holds the target URI when the
                // camera result arrives.
                photoUrlState.value = uri
                launch.launch(uri)
            }
            1 -> {
                val state = primary as ChatUiState
                val onAllowed = secondary as () -> Unit
                val showSheet = tertiary as MutableState<Boolean>
                // Either permission is enough to open the sheet; onAllowed runs directly only when
                // both are false.
                if (state.canUploadImages || state.canUploadFiles) {
                    showSheet.value = true
                } else {
                    onAllowed()
                }
            }
            2 -> {
                val context = primary as Context
                val url = secondary as String
                val message = tertiary as ChatMessage
                val attachmentMime = message.attachmentMime
                // A blank URL counts as not uploaded yet, so nothing is downloaded and only the
                // toast is shown.
                val toastMessage = if (url.isBlank()) {
                    "This file isn’t uploaded yet."
                } else {
                    val displayName = MessageUtils.getDisplayFileName(message.attachmentName)
                    // The extension comes from the attachment name first and then from the MIME
                    // type. If both give null, bin is used, and a null name becomes the base
                    // sendchat-file.
                    val extension = DocumentUploads.extensionOf(message.attachmentName)
                        ?: DocumentUploads.resolveExtension(null, attachmentMime)
                    val fileName = DocumentUploads.buildFileName(
                        message.attachmentName ?: "sendchat-file",
                        extension ?: "bin"
                    )
                    // Any exception while queuing, including a missing DownloadManager, falls back
                    // to ChatUtils.openUrl, and its boolean result picks the toast text.
                    try {
                        val downloadManager = context.getSystemService(android.app.DownloadManager::class.java)
                            ?: throw IllegalStateException("No download manager")
                        val request = android.app.DownloadManager.Request(Uri.parse(url))
                            .setTitle(displayName)
                            .setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                        // A null or blank MIME type is left unset on the request.
                        if (!attachmentMime.isNullOrBlank()) {
                            request.setMimeType(attachmentMime)
                        }
                        downloadManager.enqueue(request)
                        "Downloading $displayName…"
                    } catch (_: Exception) {
                        if (ChatUtils.openUrl(context, url, attachmentMime)) {
                            "Opening $displayName…"
                        } else {
                            "No app can open this file."
                        }
                    }
                }
                // Every path reaches this single short toast, including the blank URL case.
                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
            }
            // Kind 3 hides the sheet before forwarding the chosen message. Any kind other than 0
            // to 3 lands in else, which does the same with a menu and a URL.
            3 -> {
                val onSelect = primary as (ChatMessage) -> Unit
                val message = secondary as ChatMessage
                val showSheet = tertiary as MutableState<Boolean>
                showSheet.value = false
                onSelect(message)
            }
            else -> {
                val onOpen = primary as (String) -> Unit
                val url = secondary as String
                val showMenu = tertiary as MutableState<Boolean>
                showMenu.value = false
                onOpen(url)
            }
        }
    }
}
