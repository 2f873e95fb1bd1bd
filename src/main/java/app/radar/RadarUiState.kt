package app.radar

import app.chat2.LiveVisitor

/**
 * Each update replaces the whole snapshot through copy and compareAndSet.
 */
data class RadarUiState(
    val visitors: List<LiveVisitor>,
    val useSampleData: Boolean,
    val loading: Boolean,
    val refreshing: Boolean,
    val canBlock: Boolean,
    val radarAvailable: Boolean,
    val error: String?,
    val notice: String?,
    val openingVisitorId: String?,
    val mutatingVisitorId: String?,
    val canShowGeo: Boolean,
)
