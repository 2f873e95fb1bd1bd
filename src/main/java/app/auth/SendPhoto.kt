package app.auth

import android.net.Uri
import app.createFormData
import app.chat.model.ImageException
import app.chat.model.ImageUploads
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
 * Uploads a photo as an attachment with an optional caption and reply target. On success the
 * returned message is stored and applied to the inbox. The prepared temp file is always deleted.
 */
internal suspend fun ChatRepository.sendPhoto(
    conversationId: String,
    imageUri: Uri,
    caption: String,
    replyTo: Long?
): ChatMessage {
        // Preparation failures become a ChatException before any temp file exists to delete.
        val prepared = try {
            ImageUploads.prepareImage(context, imageUri)
        } catch (e: ImageException) {
            throw ChatException(e.message ?: "Could not prepare that image.")
        }
        return try {
            // The part uses the prepared file's own name, not a display name.
            val photoPart = createFormData(
                "image", prepared.file.name, prepared.file.asRequestBody(prepared.mime.toMediaType())
            )
            // An empty caption sends no caption part at all.
            val captionBody = caption.takeIf { it.isNotEmpty() }
                ?.toRequestBody("text/plain; charset=utf-8".toMediaType())
            val replyBody = replyTo?.toString()?.toRequestBody("text/plain; charset=utf-8".toMediaType())
            // conversationId must be numeric; toLong throws NumberFormatException, which none of these
            // catches map.
            val dto = ApiClientFactory.getApiFromSettings(apiFactory)
                .sendImage(
                    conversationId.toLong(),
                    photoPart,
                    captionBody?.let { createFormData("caption", null, it) },
                    replyBody?.let { createFormData("reply_to_id", null, it) },
                )
            val sent = dto.message.toMessage()
            inboxRepository.updateSessionSync(sent)
            inboxRepository.applyIncomingMessage(sent)
            sent
        } catch (e: HttpErrorException) {
            throw ChatException(ApiErrorParser.extractErrorMessage(e))
        } catch (e: IOException) {
            throw ChatException("Could not send the photo.")
        } finally {
            // Only the prepared file is deleted here, not its folder.
            prepared.file.delete()
        }
    }
