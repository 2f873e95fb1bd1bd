/*
 * Keeps the list of live site visitors for the radar screen: the Room cache from radarVisitorDao,
 * plus an optional in-memory list in visitorsState. visitorsFlow shows the in-memory list when it
 * is non-null and the cached rows otherwise. loadRadar fetches the inbox from the server, merges
 * it with the cache and rewrites the table. handleVisitorEvent and updateVisitor patch one visitor
 * in whichever store is active. Block, unblock and open-chat calls turn HTTP and IO failures into
 * ApiException, the same way loadRadar does.
 */
package app.auth

import app.chat.model.CountryCodes
import app.chat.ui.ApiClientFactory
import app.chat2.LiveVisitor
import app.demo.DemoData
import app.mapper.toVisitor
import app.realtime.AgentNotificationEvent
import app.realtime.VisitorEvents
import session.SessionStore
import session.SettingsStore
import app.mergeByIdKeepingTimestamps
import click.sendchat.agent.data.api.ApiErrorParser
import data.conversations.RadarVisitorDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.io.IOException
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RadarVisitorRepository @Inject constructor(
    private val apiFactory: ApiClientFactory,
    settingsStore: SettingsStore,
    private val sessionStore: SessionStore,
    private val radarVisitorDao: RadarVisitorDao,
) {

    /**
     * The SupervisorJob keeps the scope usable when one background reload fails, and
     * Dispatchers.IO suits the database and network work that loadRadar does.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Null means there is no in-memory list, so visitorsFlow falls back to the DAO rows; any
     * non-null list, even an empty one, hides the cache.
     */
    private val visitorsState = MutableStateFlow<List<LiveVisitor>?>(null)
    /**
     * Holds the most recent background reload, so handleVisitorEvent does not start a second one
     * while the first is still running.
     */
    private var syncJob: Job? = null

    /**
     * Returns null only when a non-"visitor_left" event matches no entry, which tells
     * handleVisitorEvent to reload. A "visitor_left" event removes every entry whose id or
     * sessionId matches, and returns a list even if nothing was removed.
     */
    private fun applyVisitorEvent(
        list: List<LiveVisitor>,
        event: AgentNotificationEvent,
    ): List<LiveVisitor>? {
        val sessionId = event.sessionId
        val visitorId = event.visitorId
        return when (event.type) {
            "visitor_left" -> list.filterNot { entry ->
                (visitorId != null && visitorId == entry.id) || (sessionId != null && sessionId == entry.sessionId)
            }
            else -> {
                // Only the first entry that matches by id or session is patched; later duplicates
                // stay as they are.
                val targetIndex = list.indexOfFirst { entry ->
                    (visitorId != null && visitorId == entry.id) || (sessionId != null && sessionId == entry.sessionId)
                }
                if (targetIndex < 0) {
                    null
                } else {
                    list.mapIndexed { idx, entry ->
                        if (idx != targetIndex) return@mapIndexed entry
                        val entryId = entry.id
                        // The chosen entry is checked again with
                        // VisitorEvents.matchesSessionOrUser; if that check fails too, the list
                        // comes back as a copy with no changes.
                        val isMatch = VisitorEvents.matchesSessionOrUser(event, entryId, entry.sessionId) || visitorId == entryId
                        if (!isMatch) return@mapIndexed entry
                        // Each field that is null on the event keeps the entry's value. For
                        // example, an event with countryCode "DE" and city null keeps the entry's
                        // city and sets country to "DE".
                        val countryCode = event.countryCode ?: entry.country
                        val cityName = event.city ?: entry.city
                        val latitude = event.latitude ?: entry.latitude
                        val longitude = event.longitude ?: entry.longitude
                        // Location order: the formatted city and country first, then the bare
                        // country code, then the old location.
                        val resolvedLocation = CountryCodes.formatLocation(cityName, countryCode) ?: countryCode ?: entry.location
                        // Blank page URL or title values on the event are ignored so they never
                        // overwrite known values.
                        val resolvedPage = event.pageUrl?.ifBlank { null } ?: entry.currentPage
                        val resolvedPageTitle = event.pageTitle?.ifBlank { null } ?: entry.pageTitle
                        entry.copy(
                            currentPage = resolvedPage,
                            location = resolvedLocation,
                            country = countryCode,
                            city = cityName,
                            latitude = latitude,
                            longitude = longitude,
                            pageTitle = resolvedPageTitle,
                        )
                    }
                }
            }
        }
    }

    /**
     * The incoming visitor wins field by field, except that isLive and firstSeenAt are kept from the
     * old entry.
     */
    private fun mergeVisitor(
        old: LiveVisitor?,
        new: LiveVisitor,
    ): LiveVisitor {
        // A visitor seen for the first time gets the current instant when it has no firstSeenAt of
        // its own.
        if (old == null) {
            return new.copy(firstSeenAt = new.firstSeenAt ?: Instant.now())
        }
        val resolvedSessionId = new.sessionId ?: old.sessionId
        // The placeholder value that findVisitorOrPlaceholder also uses counts as unknown, so it
        // never replaces a real page or location.
        val resolvedPage = new.currentPage.takeIf { it != "\u2014" } ?: old.currentPage
        val resolvedLocation = new.location.takeIf { it != "\u2014" } ?: old.location
        // A blank incoming name keeps the old one, because ifBlank falls back to old.displayName.
        val resolvedName = new.displayName.ifBlank { old.displayName }
        val resolvedCountryCode = new.country ?: old.country
        val resolvedCity = new.city ?: old.city
        val resolvedLatitude = new.latitude ?: old.latitude
        val resolvedLongitude = new.longitude ?: old.longitude
        val resolvedPageTitle = new.pageTitle ?: old.pageTitle
        // Unlike the other fields, the old firstSeenAt wins, so the first sighting is kept across
        // updates.
        val resolvedFirstSeen = old.firstSeenAt ?: new.firstSeenAt
        return new.copy(
            displayName = resolvedName,
            currentPage = resolvedPage,
            location = resolvedLocation,
            isLive = old.isLive,
            sessionId = resolvedSessionId,
            country = resolvedCountryCode,
            city = resolvedCity,
            latitude = resolvedLatitude,
            longitude = resolvedLongitude,
            pageTitle = resolvedPageTitle,
            firstSeenAt = resolvedFirstSeen,
        )
    }

    /**
     * Falls back to a stub that is not live and has lastActiveAt at EPOCH, so updateVisitor has a
     * complete object to merge.
     */
    private fun findVisitorOrPlaceholder(id: String): LiveVisitor {
        return DemoData.radarVisitors().find { it.id == id } ?: LiveVisitor(
            id = id,
            displayName = "Visitor",
            currentPage = "\u2014",
            location = "\u2014",
            lastActiveAt = Instant.EPOCH,
            isLive = false,
        )
    }

    // Demo mode is never active here, so the demo branches below are not taken.
    private suspend fun isDemoMode(): Boolean = false

    /**
     * Patches the in-memory list when one exists. Otherwise it patches the DAO cache and rewrites
     * the table, or starts a reload when the event's visitor is not in the cache.
     */
    suspend fun handleVisitorEvent(event: AgentNotificationEvent) {
        if (!VisitorEvents.isVisitorEvent(event)) return
        val current = visitorsState.value
        if (current != null) {
            val updated = applyVisitorEvent(current, event)
            if (updated != null) visitorsState.value = updated
            return
        }
        val cached = radarVisitorDao.getAll().map { it.toLiveVisitor() }
        val updated = applyVisitorEvent(cached, event)
        if (updated == null) {
            val syncingJob = syncJob
            // An active reload already covers this event, so a second one is not launched.
            if (syncingJob != null && syncingJob.isActive) return
            // The event names a visitor that is not cached yet: reload the radar in the background.
            syncJob = repositoryScope.launch { runCatching { loadRadar() } }
            return
        }
        // The table is cleared before writing, so it holds exactly the updated list; if the last
        // visitor left, it stays empty.
        radarVisitorDao.clearAll()
        if (updated.isEmpty()) return
        radarVisitorDao.write(updated.map { it.toEntity() })
    }

    suspend fun loadRadar(): RadarSnapshot {
        if (isDemoMode()) {
            val list = mergeByIdKeepingTimestamps(visitorsState.value ?: emptyList(), DemoData.radarVisitors())
            visitorsState.value = list
            return RadarSnapshot(list, true, true, true, true)
        }
        // Dropping the in-memory list makes visitorsFlow show the DAO rows, which this method
        // rewrites below.
        visitorsState.value = null
        val entitlements = sessionStore.currentProfile()?.entitlements
        // With a known profile that lacks the visitorRadar entitlement, this returns an empty
        // snapshot without a network call. A null profile still goes on to fetch.
        if (entitlements != null && !entitlements.visitorRadar) {
            return RadarSnapshot(emptyList(), false, entitlements.blockVisitors, false, entitlements.visitorGeo)
        }
        try {
            val response = apiFactory.api().getInbox("radar")
            val profile = sessionStore.currentProfile()
            if (profile != null) {
                val updatedProfile = profile.copy(
                    hasActiveSubscription = response.hasActiveSubscription,
                    entitlements = response.entitlements,
                )
                // The refreshed subscription flag and entitlements are persisted only while a token exists.
                sessionStore.currentToken()?.let { token -> sessionStore.saveSession(token, updatedProfile) }
            }
            // The cache is read after the fetch, so rows written by events during the request are
            // part of the merge.
            val cachedVisitors = radarVisitorDao.getAll().map { it.toLiveVisitor() }
            val liveVisitors = response.visitors.map { it.toVisitor() }
            val merged = mergeByIdKeepingTimestamps(cachedVisitors, liveVisitors)
            // Blocked visitors known only locally are kept in front of the merged list.
            val blockedOnly = cachedVisitors.filter { entry ->
                entry.isBlocked && merged.none { it.id == entry.id }
            }
            // Example: a cached blocked visitor "7" that is missing from the server response gives
            // the list [7] plus the merged list.
            val visitors = blockedOnly + merged
            // Clears and rewrites the table, the same way handleVisitorEvent does.
            radarVisitorDao.clearAll()
            if (visitors.isNotEmpty()) {
                radarVisitorDao.write(visitors.map { it.toEntity() })
            }
            val granted = response.entitlements
            return RadarSnapshot(
                visitors,
                false,
                granted.blockVisitors,
                granted.visitorRadar,
                granted.visitorGeo,
            )
        } catch (e: HttpException) {
            // HTTP failures carry the server's parsed message and status code; IO failures below
            // get a fixed message and a null code.
            throw ApiException(ApiErrorParser.extractErrorMessage(e), e.code())
        } catch (_: IOException) {
            throw ApiException("Could not load visitor radar.", null)
        }
    }

    /**
     * visitorId must parse as a Long. A NumberFormatException from toLong is not caught by these
     * handlers. The visitor that the server returns is merged through updateVisitor, so isLive and
     * firstSeenAt stay as they were.
     */
    suspend fun blockVisitor(visitorId: String): LiveVisitor {
        if (isDemoMode()) {
            return updateVisitor(findVisitorOrPlaceholder(visitorId).copy(isBlocked = true))
        }
        return try {
            val response = apiFactory.api().blockVisitor(visitorId.toLong())
            updateVisitor(response.visitor.toVisitor())
        } catch (e: HttpException) {
            throw ApiException(ApiErrorParser.extractErrorMessage(e), e.code())
        } catch (_: IOException) {
            throw ApiException("Could not block this visitor.", null)
        }
    }

    /**
     * Same flow as blockVisitor, with the unblock endpoint and isBlocked false in the demo branch.
     */
    suspend fun unblockVisitor(visitorId: String): LiveVisitor {
        if (isDemoMode()) {
            return updateVisitor(findVisitorOrPlaceholder(visitorId).copy(isBlocked = false))
        }
        return try {
            val response = apiFactory.api().unblockVisitor(visitorId.toLong())
            updateVisitor(response.visitor.toVisitor())
        } catch (e: HttpException) {
            throw ApiException(ApiErrorParser.extractErrorMessage(e), e.code())
        } catch (_: IOException) {
            throw ApiException("Could not unblock this visitor.", null)
        }
    }

    /**
     * Returns the chat session id as a string. In the demo branch, a visitor with no session falls
     * back to a fixed id.
     */
    suspend fun openChat(visitorId: String): String {
        if (isDemoMode()) {
            return DemoData.radarVisitors()
                .find { it.id == visitorId }
                ?.sessionId
                ?: "101"
        }
        return try {
            val response = apiFactory.api().openVisitorSession(visitorId.toLong())
            response.sessionId.toString()
        } catch (e: HttpException) {
            throw ApiException(ApiErrorParser.extractErrorMessage(e), e.code())
        } catch (_: IOException) {
            throw ApiException("Could not open a chat with this visitor.", null)
        }
    }

    suspend fun updateVisitor(visitor: LiveVisitor): LiveVisitor {
        val current = visitorsState.value
        if (current != null) {
            // When the id is not in the list, the merge starts from null. The merged visitor is
            // returned but not added, because the map below only replaces existing entries.
            val merged = mergeVisitor(current.find { it.id == visitor.id }, visitor)
            val updated = current.map { entry ->
                if (entry.id == visitor.id) merged else entry
            }
            visitorsState.value = updated
            return merged
        }
        val cached = radarVisitorDao.getAll().map { it.toLiveVisitor() }
        val existing = cached.find { it.id == visitor.id }
        val updated = mergeVisitor(existing, visitor)
        // Writes only this one row, without clearing the table first as loadRadar does.
        radarVisitorDao.write(listOf(updated.toEntity()))
        return updated
    }

    /**
     * combine emits again whenever the DAO rows or visitorsState change, and the non-null
     * in-memory list always takes priority.
     */
    val visitorsFlow: Flow<List<LiveVisitor>> =
        combine(
            radarVisitorDao.observeAll().map { entities -> entities.map { it.toLiveVisitor() } },
            visitorsState,
        ) { cached, live -> live ?: cached }
}
