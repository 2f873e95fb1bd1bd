/*
 * Failed widget-load WidgetState holding the message text to report.
 */
package app.auth

data class ErrorState(val message: String) : WidgetState {
    override fun toString(): String = "Error(message=$message)"
}
