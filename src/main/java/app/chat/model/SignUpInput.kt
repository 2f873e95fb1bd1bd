/*
 * Holds the values a user enters to sign up and name a workspace.
 */
package app.chat.model

data class SignUpInput(
    val name: String,
    val email: String,
    val password: String,
    val passwordConfirmation: String,
    val workspaceName: String
)
