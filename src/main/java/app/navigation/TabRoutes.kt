package app.navigation

object TabRoutes {
    /** These route strings must match the ones the tab actions navigate to. */
    val routes = setOf("inbox", "radar", "canned", "settings")
}
