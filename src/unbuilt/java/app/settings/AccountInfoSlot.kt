/*
 * Renders one of two settings group bodies from a shared SettingsUiState, and the constructor
 * fixes which one through kind. The one-argument constructor gives kind 1 and the two-argument one
 * gives kind 0. Kind 0 emits a single Status preference row showing state.connectionStatus. Every
 * other kind lays out a column with a workspace summary line, six entitlement rows, an optional
 * extra-features line and a closing refresh hint.
 */
package app.settings

import O.C3_2
import O.D3_2
import O.T_2
import O.V_2
import O.v3_2

import S.X_2

import androidx.fragment.app.C0_2

import click.sendchat.agent.data.model.Entitlements

import preferences.FeatureRows
import preferences.PreferenceItems

// Content of the "Live connection" group (kind 0) and of the "Plan" group (kind 1).
class AccountInfoSlot : b4.f_2 {
    /**
     * Set once by the chosen constructor and read on every call to b, where 0 selects the status
     * row and any other value selects the plan layout.
     */
    val kind: Int
    val state: SettingsUiState

    constructor(state: SettingsUiState) {
        kind = 1
        this.state = state
    }

    /**
     * Sets kind 0, and the status row it leads to reads only state.
     */
    constructor(state: SettingsUiState, liveConnected: X_2) {
        kind = 0
        this.state = state
    }

    override fun b(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as S.p
                val changed = (changedArg as Number).toInt()
                // The body is replaced by composer.K() only when bits 0x11 of changed equal
                // exactly 16 and composer.x() is true. For example, changed 0x10 gives 16 and may
                // skip, while 0x11 gives 17 and always renders.
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.K()
                } else {
                    val status = state.connectionStatus
                    composer.Q(-463360529)
                    composer.p(false)
                    PreferenceItems.PreferenceRow("Status", status, null, null, null, null, false, composer, 6, 92)
                }
                return O3.B_2.a
            }
            else -> {
                val composer = composerArg as S.p
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.K()
                } else {
                    val modifier = e0.m_2.a
                    val padded = androidx.compose.foundation.layout.b_2.h(modifier, 16f, 12f)
                    val measurePolicy = y.q_2.a(y.j.c, e0.b_2.p, composer, 0)
                    val compositeKeyHash = composer.P
                    val localMap = composer.m()
                    val materialized = e0.a_2.c(composer, padded)
                    val factory = C0.j.b
                    // The node is created from factory only when composer.O is true, and otherwise
                    // composer.d0() runs. After that, measurePolicy, localMap and materialized are
                    // written through S.d_2.R in that order.
                    composer.U()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.d0()
                    }
                    S.d_2.R(composer, C0.j.f, measurePolicy)
                    S.d_2.R(composer, C0.j.e, localMap)
                    val setCompositeKeyHash = C0.j.g
                    // The hash is written again only when composer.O is set or the value returned
                    // by composer.G() differs from compositeKeyHash.
                    if (composer.O || composer.G() != compositeKeyHash) {
                        C0_2.t(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    S.d_2.R(composer, C0.j.d, materialized)
                    // The name is used when j4.j.Z returns false for it, and otherwise the fixed
                    // fallback is used. For example, a name of Sales with workspaceActive true
                    // gives "Sales · active", while the fallback with an inactive workspace gives
                    // "Current workspace · inactive".
                    val summary = StringBuilder()
                        .append(if (!j4.j.Z(state.workspaceName)) state.workspaceName else "Current workspace")
                        .append(if (state.workspaceActive) " \u00b7 active" else " \u00b7 inactive").toString()
                    val typography = D3_2.a
                    v3_2.b(summary, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, (composer.k(typography) as C3_2).i,
                        composer, 0, 0, 65534)
                    // This 8f spacer is emitted before the entitlement rows, before the
                    // extra-features line (only when that line shows) and before the hint, so the
                    // hint always has exactly one spacer above it.
                    val spacing = 8f
                    y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, spacing))
                    val entitlements: Entitlements = state.entitlements
                    // The six rows always appear in this fixed order, and each one is bound to one
                    // field of state.entitlements, so a new entitlement needs its own row here.
                    FeatureRows.FeatureRow("Visitor radar", entitlements.visitorRadar, composer, 6)
                    FeatureRows.FeatureRow("Image uploads", entitlements.imageUploads, composer, 6)
                    FeatureRows.FeatureRow("Block visitors", entitlements.blockVisitors, composer, 6)
                    FeatureRows.FeatureRow("Visitor geo", entitlements.visitorGeo, composer, 6)
                    FeatureRows.FeatureRow("Typing indicators", entitlements.typingIndicators, composer, 6)
                    FeatureRows.FeatureRow("Chat archive", entitlements.chatArchive, composer, 6)
                    // The Q call and the p(false) after the if both run whether or not
                    // extraFeatures is empty, so they stay paired in both cases.
                    composer.Q(-1538520175)
                    if (!state.extraFeatures.isEmpty()) {
                        y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, spacing))
                        val joined = P3.l_2.O0(state.extraFeatures, " \u00b7 ", null, null, null, 62)
                        val smallStyle = (composer.k(typography) as C3_2).o
                        // This line takes its color from the s field of V_2.a and its style from
                        // the o field of typography, whereas the summary uses the i style with
                        // default color.
                        v3_2.b(joined, null, (composer.k(V_2.a) as T_2).s, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                            smallStyle, composer, 0, 0, 65530)
                    }
                    composer.p(false)
                    y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, spacing))
                    val hintStyle = (composer.k(typography) as C3_2).l
                    v3_2.b("Pull down to refresh your plan and features.", null, (composer.k(V_2.a) as T_2).s, 0L, null,
                        0L, null, 0L, 0, false, 0, 0, hintStyle, composer, 6, 0, 65530)
                    // Ends the column begun above, so the summary, spacers, feature rows and hint
                    // all sit inside it.
                    composer.p(true)
                }
                return O3.B_2.a
            }
        }
    }
}
