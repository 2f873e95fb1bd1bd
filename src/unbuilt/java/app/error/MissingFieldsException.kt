/*
 * Carries the names of missing fields along with an ApiException's message and cause.
 */
package app.error

class MissingFieldsException(
    val missingFields: ArrayList<String>,
    message: String?,
    cause: MissingFieldsException?,
) : ApiException(message, cause)
