/*
 * Checks a picked document and copies it into app cache so it can be sent. readFileInfo asks the
 * content provider for name, size and type, and validateUpload turns those into an error sentence
 * or null. prepareUpload runs both, copies the bytes into a fresh cache subdirectory under a
 * sanitized name, then checks the real byte count again because the provider's size may be
 * missing. resolveExtension decides the type, and the final MIME type comes from that extension.
 */
package app.chat.model

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class UploadException(message: String) : Exception(message)

/**
 * 10 × 1024 × 1024 = 10,485,760 bytes, checked against the provider's size and again against the
 * bytes actually copied.
 */
val DOCUMENT_MAX_BYTES = 10 * 1024 * 1024L

object DocumentUploads {
    val allowedExtensions: Set<String> =
        setOf("pdf", "doc", "docx", "xls", "xlsx", "csv", "txt", "zip")

    private val extensionToMime: Map<String, String> = mapOf(
        "pdf" to "application/pdf",
        "doc" to "application/msword",
        "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "xls" to "application/vnd.ms-excel",
        "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "csv" to "text/csv",
        "txt" to "text/plain",
        "zip" to "application/zip",
    )

    private val mimeToExtension: Map<String, String> = mapOf(
        "application/pdf" to "pdf",
        "application/msword" to "doc",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document" to "docx",
        "application/vnd.ms-excel" to "xls",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" to "xlsx",
        "text/csv" to "csv",
        "text/comma-separated-values" to "csv",
        "text/plain" to "txt",
        "application/zip" to "zip",
        "application/x-zip-compressed" to "zip",
    )

    /**
     * Every value of extensionToMime is already a key of mimeToExtension, so the set holds just
     * those ten keys.
     */
    val allowedMimeTypes: Array<String> =
        (mimeToExtension.keys + extensionToMime.values).toSet().toTypedArray()

    /**
     * A missing column gives index -1 and a null cell is skipped, so either field can stay null.
     * The name then falls back to the URI's last path segment, and an unknown size stays null.
     */
    fun readFileInfo(context: Context, uri: Uri): PickedFile {
        var size: Long? = null
        var name: String? = null
        // A provider that fails the query leaves name and size unknown.
        runCatching {
            context.contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
                null,
                null,
                null,
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (nameIndex >= 0 && !cursor.isNull(nameIndex)) name = cursor.getString(nameIndex)
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
                }
            }
        }
        val mime = context.contentResolver.getType(uri)
        return PickedFile(sizeBytes = size, name = name ?: uri.lastPathSegment, mime = mime)
    }

    /**
     * Checks run type, then too large, then empty, and the first failure's message is returned. A
     * null size passes both size checks: (null, "a.pdf", null) gives null, while (0, "a.pdf",
     * null) gives "That file is empty."
     */
    fun validateUpload(sizeBytes: Long?, name: String?, mime: String?): String? {
        val ext = resolveExtension(name, mime)
        if (ext == null || ext !in allowedExtensions) {
            return "That file type can’t be sent. Use PDF, Word, Excel, CSV, TXT or ZIP."
        }
        if (sizeBytes != null && sizeBytes > DOCUMENT_MAX_BYTES) {
            return "That file is too large (max 10 MB)."
        }
        if (sizeBytes != null && sizeBytes == 0L) {
            return "That file is empty."
        }
        return null
    }

    /**
     * The name's extension wins even when it isn't allowed, so "setup.exe" with type
     * application/pdf resolves to "exe" and is refused. Only a name without one falls back to the
     * MIME type, so "text/plain; charset=utf-8" gives "txt".
     */
    fun resolveExtension(name: String?, mime: String?): String? {
        extensionOf(name)?.let { return it }
        val normalized = mime?.lowercase()?.substringBefore(";")?.trim()
        return mimeToExtension[normalized]
    }

    /**
     * "Report.PDF" gives "pdf" and "archive.tar.gz" gives "gz". A name with no dot, or one ending
     * in a dot, gives null.
     */
    fun extensionOf(name: String?): String? {
        val ext = name?.substringAfterLast('.', "")?.lowercase()
        return ext?.takeIf { it.isNotBlank() }
    }

    /**
     * Characters outside letters, digits, space, dot, underscore and hyphen become "_", and at
     * most 120 characters are kept. "a/My Report?.v2.pdf" with "pdf" becomes "My Report_.v2.pdf",
     * and null or "..." becomes "file.pdf".
     */
    fun buildFileName(name: String?, extension: String): String {
        val base = name?.substringAfterLast('/')?.substringBeforeLast('.')?.trim().orEmpty()
        val sanitized = base.replace(Regex("[^\\p{L}\\p{N} ._-]"), "_").trim('.', ' ').take(120)
        val fallback = sanitized.ifEmpty { "file" }
        return "$fallback.$extension"
    }

    fun prepareUpload(context: Context, uri: Uri): PreparedFile {
        val info = readFileInfo(context, uri)
        validateUpload(info.sizeBytes, info.name, info.mime)?.let { throw UploadException(it) }

        // Not null here: validateUpload returned null only after this same call gave an allowed
        // extension.
        val extension = resolveExtension(info.name, info.mime)!!
        val fileName = buildFileName(info.name, extension)
        // A random subdirectory per upload keeps the sanitized name without two uploads colliding.
        val cacheDir = File(context.cacheDir, "sendchat-uploads/${UUID.randomUUID()}")
        cacheDir.mkdirs()
        val output = File(cacheDir, fileName)

        // A read that fails or can't start leaves no directory behind.
        val copied = runCatching {
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(output).use { out -> input.copyTo(out) }
            } ?: throw UploadException("Could not read that file.")
        }.onFailure { cacheDir.deleteRecursively() }.getOrThrow()

        // copyTo returns the byte count, which rechecks the size when the provider reported none
        // or a wrong one.
        if (copied > DOCUMENT_MAX_BYTES) {
            cacheDir.deleteRecursively()
            throw UploadException("That file is too large (max 10 MB).")
        }
        if (copied == 0L) {
            cacheDir.deleteRecursively()
            throw UploadException("That file is empty.")
        }

        val mime = extensionToMime[extension.lowercase()] ?: "application/octet-stream"
        return PreparedFile(file = output, mime = mime, displayName = fileName)
    }
}
