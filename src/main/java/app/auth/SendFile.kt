package app.auth

import android.net.Uri
import app.createFormData
import app.chat.model.DocumentUploads
import app.chat.model.UploadException
import app.chat.ui.ApiClientFactory
import app.chat2.ChatMessage
import app.mapper.toMessage
import click.sendchat.agent.data.api.ApiErrorParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import retrofit2.HttpException as HttpErrorException

/**
 * Uploads a document as an attachment with an optional caption and reply target. The prepared
 * temp folder is always removed once the upload has been tried.
 */
internal suspend fun ChatRepository.sendFile(
    conversationId: String,
    fileUri: Uri,
    caption: String,
    replyTo: Long?
): ChatMessage {
        // Preparation failures become a ChatException before any temp folder exists to clean up.
        val prepared = try {
            DocumentUploads.prepareUpload(context, fileUri)
        } catch (e: UploadException) {
            throw ChatException(e.message ?: "Could not prepare that file.")
        }
        return try {
            val filePart = createFormData(
                "file", prepared.displayName, prepared.file.asRequestBody(prepared.mime.toMediaType())
            )
            // An empty caption sends no caption part at all.
            val captionBody = caption.takeIf { it.isNotEmpty() }
                ?.toRequestBody("text/plain; charset=utf-8".toMediaType())
            val replyBody = replyTo?.toString()?.toRequestBody("text/plain; charset=utf-8".toMediaType())
            // conversationId must be numeric; toLong throws NumberFormatException, which none of these
            // catches map.
            val dto = ApiClientFactory.getApiFromSettings(apiFactory)
                .sendFile(
                    conversationId.toLong(),
                    filePart,
                    captionBody?.let { createFormData("caption", null, it) },
                    replyBody?.let { createFormData("reply_to_id", null, it) },
                )
            val sent = dto.message.toMessage()
            // The message is stored first, then applied to the inbox.
            inboxRepository.updateSessionSync(sent)
            inboxRepository.applyIncomingMessage(sent)
            sent
        } catch (e: HttpErrorException) {
            throw ChatException(ApiErrorParser.extractErrorMessage(e))
        } catch (e: IOException) {
            throw ChatException("Could not send the file.")
        } finally {
            // The whole parent folder is removed, so it must hold only this upload.
            prepared.file.parentFile?.let { it.deleteRecursively() }
        }
    }
