/*
 * Defines an unchecked exception that carries a message and a nullable integer code.
 */
package app.auth

class ApiException(message: String, val code: Int?) : RuntimeException(message)
