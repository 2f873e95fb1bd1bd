package app.auth

/**
 * Unchecked; loadWeltaRio wraps HTTP and I/O failures in it.
 */
internal class CannedReplyException(message: String) : RuntimeException(message)
