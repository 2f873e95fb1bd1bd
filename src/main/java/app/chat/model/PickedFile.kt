/*
 * Holds the optional size in bytes, name and MIME type of a picked file.
 */
package app.chat.model

data class PickedFile(
    val sizeBytes: Long?,
    val name: String?,
    val mime: String?
)
