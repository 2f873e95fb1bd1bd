/*
 * Pairs a local file with a required MIME type and display name.
 */
package app.chat.model

import java.io.File

data class PreparedFile(
    val file: File,
    val mime: String,
    val displayName: String
)
