package app.auth

public data class SavedState(
    val availability: String,
) : UiState {
    /**
     * Prints as Saved(...), dropping the State suffix of the class name.
     */
    override fun toString(): String = "Saved(availability=$availability)"
}
