/*
 * Refresh outcome carrying a failure message; its string form is Error(message=...).
 */
package app.auth

public data class ReplyError(
    val message: String,
) : RefreshOutcome {
    override fun toString(): String = "Error(message=$message)"
}
