package app.auth

/**
 * Runtime exception with a message and an optional, nullable status code.
 */
class ApiException2(message: String, val statusCode: Int?) : RuntimeException(message)
