package app.auth

/**
 * A failed inbox load; [statusCode] is the HTTP status, null for a network failure.
 */
class InboxException(message: String, val statusCode: Int?) : RuntimeException(message)
