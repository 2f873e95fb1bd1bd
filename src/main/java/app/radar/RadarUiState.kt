/*
 * Immutable snapshot of the radar screen: visitors, loading and refresh flags, capability flags,
 * banner messages, and ids of visitors being opened or changed.
 */
package app.radar

import app.chat2.LiveVisitor

data class RadarUiState(
    val visitors: List<LiveVisitor> = emptyList(),
    val useSampleData: Boolean = false,
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val canBlock: Boolean = false,
    val radarAvailable: Boolean = true,
    val error: String? = null,
    val notice: String? = null,
    val openingVisitorId: String? = null,
    val mutatingVisitorId: String? = null,
    val canShowGeo: Boolean = false,
)
