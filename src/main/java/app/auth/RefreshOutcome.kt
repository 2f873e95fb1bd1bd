package app.auth

/** Result of the `/me` workspace refresh: the objects below, [ProfileUpdated] or [ReplyError]. */
sealed interface RefreshOutcome {
    data object NotSignedIn : RefreshOutcome
    data object Throttled : RefreshOutcome
    data object SignedOut : RefreshOutcome
}
