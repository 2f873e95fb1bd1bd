package app.chat.model

/** Sign-up form fields; [wireName] is the field's key in RegisterRequest and in 422 errors. */
enum class FieldKey(val wireName: String) {
    Name("name"),
    Email("email"),
    Password("password"),
    PasswordConfirmation("password_confirmation"),
    WorkspaceName("workspace_name"),
}
