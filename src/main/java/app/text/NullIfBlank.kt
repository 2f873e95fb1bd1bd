package app.text

/** The text itself, or null when it is null or blank. */
fun String?.nullIfBlank(): String? = this?.takeIf { it.isNotBlank() }
