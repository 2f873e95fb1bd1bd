/*
 * Pairs a prepared cache file with the MIME type it is sent under.
 */
package app.chat.model

import java.io.File

data class PreparedUpload(
    val file: File,
    val mime: String,
)
