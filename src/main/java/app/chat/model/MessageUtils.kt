/*
 * Normalizes incoming message data: it strips attachment placeholder text, classifies attachments
 * as none, image or file, and supplies a fallback file name.
 */
package app.chat.model

object MessageUtils {
	private val placeholderTexts: Set<String> =
		setOf("Sent an image", "Sent a file")

	/** Trims the content and drops placeholder text sent along with an attachment. */
	fun sanitizeContent(rawContent: String, type: AttachmentType): String {
		val trimmed = rawContent.trim()
		return if (type != AttachmentType.None && trimmed in placeholderTexts) ""
		else trimmed
	}

	fun resolveContentType(
		mimeType: String?,
		downloadUrl: String?,
		fileName: String?,
		hasInlineImage: Boolean
	): AttachmentType {
		// Drops MIME parameters, so "IMAGE/PNG; q=1" becomes "image/png".
		val normalizedMime = mimeType?.lowercase()?.substringBefore(";")?.trim().orEmpty()

		return if (
			!hasInlineImage &&
			downloadUrl.isNullOrBlank() &&
			fileName.isNullOrBlank()
		) {
			AttachmentType.None
		} else if (normalizedMime.isEmpty() || normalizedMime.startsWith("image/")) {
			AttachmentType.Image
		} else {
			AttachmentType.File
		}
	}

	fun getDisplayFileName(fileName: String?): String {
		return fileName?.trim()?.takeIf { it.isNotEmpty() } ?: "Download file"
	}
}
