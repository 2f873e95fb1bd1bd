package app.auth

public data class ErrorState(
    val message: String,
) : UiState {
    /**
     * Prints as Error(...), dropping the State suffix of the class name.
     */
    override fun toString(): String = "Error(message=$message)"
}
