package app.auth

import app.chat.model.SignUpErrors

/** The sign-up failed with the given errors. */
internal data class FailedState(val errors: SignUpErrors) : SignUpOutcome {
    /**
     * The label reads Failed rather than the class name FailedState.
     */
    override fun toString(): String = "Failed(errors=$errors)"
}
