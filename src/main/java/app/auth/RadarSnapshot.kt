package app.auth

/**
 * Visitors are untyped, so readers must cast each element themselves.
 */
data class RadarSnapshot(
    val visitors: List<Any>,
    val usingSampleData: Boolean,
    val canBlock: Boolean,
    val radarAvailable: Boolean,
    val canShowGeo: Boolean,
)
