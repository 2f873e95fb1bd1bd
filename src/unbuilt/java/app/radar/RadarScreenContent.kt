/*
 * Renders three Compose bodies from one class, chosen by variant inside b: the radar content, a
 * pull-to-refresh wrapper that embeds a fresh variant-0 instance, and the alert settings section.
 * The first constructor fills the fields for variants 0 and 1. The second reuses the same fields
 * for settings callbacks, so each branch casts a field back to the type its constructor stored.
 * Variant 0 stacks status banners above exactly one of these: a loading view, an empty or
 * unavailable view, or the visitor list with its map points.
 */
package app.radar

import O.C3_2
import O.D3_2
import O.T_2
import O.c1_2
import O.v3_2

import O3.B_2

import S.X_2

import androidx.fragment.app.C0_2

import banner.StatusBanners
import callbacks.CallbackAdapter
import model.AlertEventTypes
import preferences.AlertEventRows
import preferences.PreferenceRows
import settings.AlertEventCallback
import app.settings.SettingsUiState
import states.EmptyStates
import status.BannerKind

import ui.layout.V_2

// Variant 0: radar content inside the pull-to-refresh box, 1: pull-to-refresh body of the radar screen,
// 2: alert settings inside a preference group.
class RadarScreenContent : b4.f_2 {
    /**
     * Picks the branch in b; any value other than 0 or 1 renders the settings body.
     */
    @JvmField val variant: Int
    /**
     * RadarUiState from the first constructor, SettingsUiState from the second.
     */
    @JvmField val state: Any
    /**
     * Retry action for the radar variants, also handed to the pull-to-refresh call; holds the
     * notify-change callback in the settings variant.
     */
    @JvmField val onRetry: O3.e_2
    /**
     * Holds the push-toggle callback in the settings variant.
     */
    @JvmField val onVisitorClick: b4.c_2
    /**
     * Passed on to the visitor list; holds the per-event alert action in the settings variant.
     */
    @JvmField val onOpenVisitor: b4.c_2
    /**
     * Alert-toggle callback for the radar list; sound-change callback in the settings variant.
     */
    @JvmField val onAlertToggle: O3.e_2
    /**
     * Map configuration (X_2) for the radar variants; tone-change callback in the settings
     * variant.
     */
    @JvmField val config: Any

    constructor(
        state: RadarUiState,
        onRetry: b4.a_2,
        onVisitorClick: b4.c_2,
        onOpenVisitor: b4.c_2,
        onAlertToggle: b4.c_2,
        config: X_2,
        variant: Int
    ) {
        this.variant = variant
        this.state = state
        this.onRetry = onRetry
        this.onVisitorClick = onVisitorClick
        this.onOpenVisitor = onOpenVisitor
        this.onAlertToggle = onAlertToggle
        this.config = config
    }

    /**
     * Always builds variant 2, and the else branch of b must read each field back with this exact
     * pairing.
     */
    constructor(
        settings: SettingsUiState,
        onPushToggle: b4.c_2,
        onNotifyChange: b4.e_2,
        onSoundChange: b4.e_2,
        onToneChange: b4.e_2,
        onAlertAction: b4.c_2
    ) {
        variant = 2
        state = settings
        onVisitorClick = onPushToggle
        onRetry = onNotifyChange
        onAlertToggle = onSoundChange
        config = onToneChange
        onOpenVisitor = onAlertAction
    }

    /**
     * o is the padding and is used only by variant 1, o1 is the composer, and o2 is the changed
     * bitmask; every branch returns B_2.a.
     */
    override fun b(o: Any?, o1: Any?, o2: Any?): Any? {
        // Values read from composer.G() are compared by identity against this before new callbacks
        // or content are built.
        val empty = S.l_2.a
        val unit = B_2.a
        val config = this.config
        val onAlertToggle = this.onAlertToggle
        val onRetry = this.onRetry
        val state = this.state
        when (variant) {
            0 -> {
                val composer = o1 as S.p
                val changed = (o2 as Number).toInt()
                // The body runs unless the mask test matches and composer.x() is true. For
                // example, changed = 16 gives 16 and 0x11 = 16, which can bypass; changed = 17
                // gives 17, which always runs the body.
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.K()
                } else {
                    val modifier = e0.m_2.a
                    val fill = androidx.compose.foundation.layout.c_2.b
                    val columnArrangement = y.j.c
                    val start = e0.b_2.p
                    // Outer column over the full fill modifier. Its measure policy, locals, key
                    // hash and modifier are applied to the node in the same order as for the
                    // banner column below.
                    val columnPolicy = y.q_2.a(columnArrangement, start, composer, 0)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = e0.a_2.c(composer, fill)
                    val nodeConstructor = C0.j.b
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeConstructor)
                    } else {
                        composer.d0()
                    }
                    val setMeasurePolicy = C0.j.f
                    S.d_2.R(composer, setMeasurePolicy, columnPolicy)
                    val setLocals = C0.j.e
                    S.d_2.R(composer, setLocals, locals)
                    val setKeyHash = C0.j.g
                    // The key hash is written only when composer.O is set or the value from
                    // composer.G() differs from keyHash.
                    if (composer.O || composer.G() != keyHash) {
                        C0_2.t(keyHash, composer, keyHash, setKeyHash)
                    }
                    val setModifier = C0.j.d
                    S.d_2.R(composer, setModifier, materialized)
                    val horizontal = 16f
                    val vertical = 8f
                    // Banner column padded by horizontal = 16 and vertical = 8; vertical also
                    // feeds y.g_2 for this column, and both values are reused for the list's
                    // content padding.
                    val padded = androidx.compose.foundation.layout.b_2.h(modifier, horizontal, vertical)
                    val bannerPolicy = y.q_2.a(y.g_2(vertical), start, composer, 6)
                    val bannerKeyHash = composer.P
                    val bannerLocals = composer.m()
                    val bannerModifier = e0.a_2.c(composer, padded)
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeConstructor)
                    } else {
                        composer.d0()
                    }
                    S.d_2.R(composer, setMeasurePolicy, bannerPolicy)
                    S.d_2.R(composer, setLocals, bannerLocals)
                    if (composer.O || composer.G() != bannerKeyHash) {
                        C0_2.t(bannerKeyHash, composer, bannerKeyHash, setKeyHash)
                    }
                    S.d_2.R(composer, setModifier, bannerModifier)
                    composer.Q(-1302928205)
                    // Up to three banners can show at once, in the order sample, notice, error,
                    // each only when its flag or message is set.
                    val radarState = state as RadarUiState
                    if (radarState.useSampleData) {
                        StatusBanners.statusBanner(
                            "Sample preview — not connected to beaconly.example", null, BannerKind.Sample, null, null, composer, 390, 26
                        )
                    }
                    composer.p(false)
                    composer.Q(-1302919781)
                    val notice = radarState.notice
                    if (notice != null) {
                        StatusBanners.statusBanner(notice, null, BannerKind.Notice, null, null, composer, 384, 26)
                    }
                    composer.p(false)
                    composer.Q(-1302914896)
                    val error = radarState.error
                    // The same retry callback serves the error banner and the error empty state
                    // below.
                    val retry = onRetry as b4.a_2
                    if (error != null) {
                        StatusBanners.statusBanner(error, null, BannerKind.Error, "Retry", retry, composer, 3456, 2)
                    }
                    composer.p(false)
                    composer.p(true)
                    val loading = radarState.loading
                    val visitors = radarState.visitors
                    // Order matters here. Loading wins only while the list is empty, and a missing
                    // plan then hides even a non-empty list. The error empty state needs both an
                    // empty list and an error. With loading = true, two visitors and
                    // radarAvailable = true, the list branch is taken.
                    if (loading && visitors.isEmpty()) {
                        composer.Q(-540947226)
                        EmptyStates.loadingState(null, "Scanning for visitors…", composer, 48, 1)
                        composer.p(false)
                    } else if (!radarState.radarAvailable) {
                        composer.Q(-540800844)
                        EmptyStates.emptyState(
                            X4.d_2.B(), "Radar isn’t on this plan", "Visitor radar is a plan-gated feature. Upgrade on beaconly.example to see live visitors.", null, null, null, composer, 432, 56
                        )
                        composer.p(false)
                    } else if (visitors.isEmpty() && error != null) {
                        composer.Q(-540394062)
                        EmptyStates.emptyState(
                            X4.d_2.B(), "Couldn’t load radar", "Pull to refresh or retry after checking your connection.", null, "Retry", retry, composer, 25008, 8
                        )
                        composer.p(false)
                    } else if (visitors.isEmpty()) {
                        composer.Q(-539950080)
                        EmptyStates.emptyState(
                            X4.d_2.B(), "No live visitors", "Visitors currently on your site will show up here.", null, null, null, composer, 432, 56
                        )
                        composer.p(false)
                    } else {
                        composer.Q(-539544352)
                        // Only visitors with both coordinates get a map point
                        val points = ArrayList<MapPoint>()
                        for (visitor in visitors) {
                            val latitude = visitor.latitude
                            val longitude = visitor.longitude
                            val mapPoint = if (latitude != null && longitude != null) {
                                MapPoint(latitude, longitude)
                            } else {
                                null
                            }
                            if (mapPoint != null) {
                                points.add(mapPoint)
                            }
                        }
                        val contentPadding = V_2(horizontal, vertical, horizontal, vertical)
                        val spacing = y.g_2(0f)
                        composer.Q(-1541408561)
                        val onVisitorClick = this.onVisitorClick
                        val onOpenVisitor = this.onOpenVisitor
                        val alertToggle = onAlertToggle as b4.c_2
                        // Uses or rather than ||, so every h and f check runs each time. A new
                        // ScrollableStatefulContent replaces the value from composer.G() when any
                        // check is true or that value equals S.l_2.a.
                        val changedAny = composer.h(radarState) or composer.h(points) or composer.f(onVisitorClick) or
                            composer.f(onOpenVisitor) or composer.f(alertToggle)
                        var content = composer.G()
                        if (changedAny || content === empty) {
                            content = ScrollableStatefulContent(
                                radarState, points, onVisitorClick, onOpenVisitor, alertToggle, config as X_2
                            )
                            composer.a0(content)
                        }
                        val listContent = content as b4.c_2
                        composer.p(false)
                        h0.f_2.a(24960, 235, composer, listContent, null, null, null, spacing, contentPadding, null, false)
                        composer.p(false)
                    }
                    composer.p(true)
                }
                return unit
            }

            1 -> {
                val padding = o as V_2
                val composer = o1 as S.p
                val changed = (o2 as Number).toInt()
                // When the 2 and 4 bits of changed are both clear, 4 or 2 is ORed in according to
                // composer.f(padding). For example, changed = 16 with f false gives dirty = 18,
                // and 18 and 0x13 = 18 matches the test below.
                val dirty = if ((6 and changed) == 0) changed or (if (composer.f(padding)) 4 else 2) else changed
                if ((dirty and 0x13) == 18 && composer.x()) {
                    composer.K()
                } else {
                    val refreshing = (state as RadarUiState).refreshing
                    val modifier = androidx.compose.foundation.layout.b_2.f(androidx.compose.foundation.layout.c_2.b, padding)
                    val alertToggle = onAlertToggle as b4.c_2
                    val mapConfig = config as X_2
                    // Every pass wraps a new variant-0 instance built from the same fields, so the
                    // inner body reads the same state and callbacks.
                    val content = a0.f_2.b(
                        -1401736952,
                        RadarScreenContent(state, onRetry as b4.a_2, onVisitorClick, onOpenVisitor, alertToggle, mapConfig, 0),
                        composer
                    )
                    // onRetry is passed alongside refreshing, so the refresh action is the same
                    // callback as the Retry buttons.
                    Q.j.a(refreshing, onRetry as b4.a_2, modifier, null, null, null, content, composer, 1572864)
                }
                return unit
            }

            else -> {
                val composer = o1 as S.p
                val changed = (o2 as Number).toInt()
                // Same mask test as variant 0.
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.K()
                } else {
                    val settings = state as SettingsUiState
                    // Reads pushEnabled and calls the push-toggle callback stored in
                    // onVisitorClick.
                    PreferenceRows.switchRow(
                        "Push notifications", "Get notified of visitor events when Beaconly is in the background.", settings.pushEnabled, onVisitorClick, null, false, true, composer, 1572918, 48
                    )
                    val modifier = e0.m_2.a
                    val horizontal = 16f
                    val padded = androidx.compose.foundation.layout.b_2.h(modifier, horizontal, 12f)
                    val columnPolicy = y.q_2.a(y.j.c, e0.b_2.p, composer, 0)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = e0.a_2.c(composer, padded)
                    val nodeConstructor = C0.j.b
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeConstructor)
                    } else {
                        composer.d0()
                    }
                    S.d_2.R(composer, C0.j.f, columnPolicy)
                    S.d_2.R(composer, C0.j.e, locals)
                    val setKeyHash = C0.j.g
                    if (composer.O || composer.G() != keyHash) {
                        C0_2.t(keyHash, composer, keyHash, setKeyHash)
                    }
                    S.d_2.R(composer, C0.j.d, materialized)
                    val typographyLocal = D3_2.a
                    v3_2.b(
                        "Alerts", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, (composer.k(typographyLocal) as C3_2).i, composer, 6, 0, 65534
                    )
                    y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, 4f))
                    val bodyStyle = (composer.k(typographyLocal) as C3_2).l
                    v3_2.b(
                        "Choose notify, sound, and tone for each event. In-app alerts play the tone you pick here. Lock-screen sound still follows the Android notification channel.",
                        null, (composer.k(O.V_2.a) as T_2).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer, 6, 0, 65530
                    )
                    composer.p(true)
                    // Each event in AlertEventTypes.all gets its own c1_2.e call and row, so an
                    // empty list leaves only the push switch and the header.
                    for (eventKey in AlertEventTypes.all) {
                        c1_2.e(
                            androidx.compose.foundation.layout.b_2.k(modifier, horizontal, 0f, 0f, 0f, 14), 0f, (composer.k(O.V_2.a) as T_2).B, composer, 6, 2
                        )
                        composer.Q(-1538613817)
                        val onNotifyChange = onRetry as b4.e_2
                        // A new AlertEventCallback is made when the handler or eventKey check is
                        // true or the stored value equals S.l_2.a. The three handlers use third
                        // arguments 0, 1 and 2, for notify, sound and tone.
                        val notifyChanged = composer.f(onNotifyChange) or composer.f(eventKey)
                        var notifyCallback = composer.G()
                        if (notifyChanged || notifyCallback === empty) {
                            notifyCallback = AlertEventCallback(onNotifyChange, eventKey, 0)
                            composer.a0(notifyCallback)
                        }
                        val onNotify = notifyCallback as b4.c_2
                        composer.p(false)
                        composer.Q(-1538611674)
                        val onSoundChange = onAlertToggle as b4.e_2
                        val soundChanged = composer.f(onSoundChange) or composer.f(eventKey)
                        var soundCallback = composer.G()
                        if (soundChanged || soundCallback === empty) {
                            soundCallback = AlertEventCallback(onSoundChange, eventKey, 1)
                            composer.a0(soundCallback)
                        }
                        val onSound = soundCallback as b4.c_2
                        composer.p(false)
                        composer.Q(-1538609595)
                        val onToneChange = config as b4.e_2
                        val toneChanged = composer.f(onToneChange) or composer.f(eventKey)
                        var toneCallback = composer.G()
                        if (toneChanged || toneCallback === empty) {
                            toneCallback = AlertEventCallback(onToneChange, eventKey, 2)
                            composer.a0(toneCallback)
                        }
                        val onTone = toneCallback as b4.c_2
                        composer.p(false)
                        composer.Q(-1538607455)
                        val onAlertAction = onOpenVisitor
                        // Only the handler is checked here, because CallbackAdapter takes no
                        // eventKey; every row wraps the same onOpenVisitor handler.
                        val actionChanged = composer.f(onAlertAction)
                        var actionCallback = composer.G()
                        if (actionChanged || actionCallback === empty) {
                            actionCallback = CallbackAdapter(onAlertAction, 9)
                            composer.a0(actionCallback)
                        }
                        val onAction = actionCallback as b4.c_2
                        composer.p(false)
                        AlertEventRows.alertEventRow(eventKey, settings.alertSettings, onNotify, onSound, onTone, onAction, composer, 0)
                    }
                }
                return unit
            }
        }
    }
}
