package app.auth

import app.chat2.LiveVisitor

/** One radar load: the visitors and the plan flags that govern the screen. */
data class RadarSnapshot(
    val visitors: List<LiveVisitor>,
    val usingSampleData: Boolean,
    val canBlock: Boolean,
    val radarAvailable: Boolean,
    val canShowGeo: Boolean,
)
