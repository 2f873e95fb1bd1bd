/*
 * Login outcome carrying a failure message; its string form is Error(message=...).
 */
package app.auth

public data class LoginError(
    val message: String,
) : LoginOutcome {
    override fun toString(): String = "Error(message=$message)"
}
