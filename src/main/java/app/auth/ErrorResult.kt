/*
 * Notification-preferences outcome carrying an error message, printed as Error(message=...).
 */
package app.auth

internal data class ErrorResult(val message: String) : NotificationPrefsOutcome {
    override fun toString(): String = "Error(message=$message)"
}
