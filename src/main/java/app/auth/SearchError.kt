package app.auth

public data class SearchError(
    val message: String,
) : LoginOutcome {
    /**
     * Prints as Error(message=...), the same text ErrorState and ReplyError produce.
     */
    override fun toString(): String = "Error(message=$message)"
}
