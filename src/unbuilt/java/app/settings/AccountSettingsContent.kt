/*
 * Lays out the account settings screen as one column driven by SettingsUiState and the callbacks
 * held as constructor fields. Each group's body is handed to its own content class, wrapped
 * through a0.f_2.b with a fixed key. The banner card, the notice banner, the Status group and the
 * Security group appear only when state calls for them. Website, Appearance, Notifications, Live
 * connection, Plan and Account always appear, in that order. Callbacks pass through untouched, so
 * click and toggle handling lives in whichever content class receives them.
 */
package app.settings

import O.C2_2
import O.D2_2
import O.T_2
import O.V_2
import O.e3_2

import S.X_2

import androidx.fragment.app.C0_2

import banners.Banners
import cards.SettingsCardContent
import notifications.NotificationSettingsContent
import preferences.PreferenceItems
import sections.SectionContent
import styles.BannerStyle
import website.WebsiteContent

// Scrollable column with all settings groups, shown inside the pull-to-refresh box.
class AccountSettingsContent(
    val state: SettingsUiState,
    val onStatusClick: b4.c_2,
    val onWebsiteClick: b4.a_2,
    val onAppearanceClick: b4.c_2,
    val onNotificationsClick: b4.c_2,
    val onEmailToggle: b4.e_2,
    val onPushToggle: b4.e_2,
    val onSoundToggle: b4.e_2,
    val onSoundClick: b4.c_2,
    val onSecurityClick: b4.c_2,
    val liveConnected: X_2,
    val onAccountClick: b4.c_2,
    val onPlanClick: b4.c_2,
    val onLogout: b4.a_2,
    val onDeleteAccount: b4.a_2,
    val onContactSupport: b4.a_2,
) : b4.f_2 {
    /**
     * Uses the same skip test as AccountInfoSlot: composer.K() replaces the body only when bits
     * 0x11 of changed equal 16 and composer.x() is true.
     */
    override fun b(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as S.p
        val changed = (changedArg as Number).toInt()
        if ((changed and 0x11) == 16 && composer.x()) {
            composer.K()
        } else {
            // The column modifier starts from c_2.b combined with the value from
            // f2.f_2.r(composer), and then gets 16f padding. The same 16f is also passed to y.g_2
            // to build the measure policy between groups.
            val scrolled = f2.f_2.D(androidx.compose.foundation.layout.c_2.b, f2.f_2.r(composer))
            val spacing = 16f
            val padded = androidx.compose.foundation.layout.b_2.g(scrolled, spacing)
            val measurePolicy = y.q_2.a(y.g_2(spacing), e0.b_2.p, composer, 6)
            val compositeKeyHash = composer.P
            val localMap = composer.m()
            val materialized = e0.a_2.c(composer, padded)
            val factory = C0.j.b
            // Follows the same node setup as AccountInfoSlot: create from factory when composer.O
            // is true, otherwise call d0(), then make the three S.d_2.R writes plus the
            // conditional hash write.
            composer.U()
            if (composer.O) {
                composer.l(factory)
            } else {
                composer.d0()
            }
            S.d_2.R(composer, C0.j.f, measurePolicy)
            S.d_2.R(composer, C0.j.e, localMap)
            val setCompositeKeyHash = C0.j.g
            if (composer.O || composer.G() != compositeKeyHash) {
                C0_2.t(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
            }
            S.d_2.R(composer, C0.j.d, materialized)
            composer.Q(-2052198175)
            // The card is omitted only when j4.j.Z returns true for both bannerTitle and
            // bannerMessage, so either field alone is enough to show it. Its body is
            // SettingsCardContent with selector 5.
            if (!j4.j.Z(state.bannerTitle) || !j4.j.Z(state.bannerMessage)) {
                e3_2.a(androidx.compose.foundation.layout.c_2.a, (composer.k(D2_2.a) as C2_2).c,
                    (composer.k(V_2.a) as T_2).c, 0L, 0.0f, 0.0f,
                    a0.f_2.b(1638463500, SettingsCardContent(state, 5), composer), composer, 12582918, 120)
            }
            composer.p(false)
            composer.Q(-2052134416)
            // notice is read once into a local, so the null check and the Banner call see the same
            // value.
            val notice = state.notice
            if (notice != null) {
                Banners.Banner(notice, null, BannerStyle.Notice, null, null, composer, 384, 26)
            }
            composer.p(false)
            composer.Q(-2052129032)
            // The Status group appears only when agentStatus is non-null. Its body is
            // SettingsSectionContent with selector 0, and Appearance and Security reuse that class
            // with selectors 1 and 2.
            if (state.agentStatus != null) {
                PreferenceItems.PreferenceGroup("Status", null,
                    a0.f_2.b(-1097051632, SettingsSectionContent(state, onStatusClick, 0), composer), composer, 390)
            }
            composer.p(false)
            PreferenceItems.PreferenceGroup("Website", null,
                a0.f_2.b(402469949, WebsiteContent(onWebsiteClick, 3), composer), composer, 390)
            PreferenceItems.PreferenceGroup("Appearance", null,
                a0.f_2.b(1450328820, SettingsSectionContent(state, onAppearanceClick, 1), composer), composer, 390)
            // Notifications is the only group that receives the three toggles and onSoundClick.
            PreferenceItems.PreferenceGroup("Notifications", null,
                a0.f_2.b(675233269, NotificationSettingsContent(state, onNotificationsClick, onEmailToggle,
                    onPushToggle, onSoundToggle, onSoundClick), composer), composer, 390)
            composer.Q(-2051992765)
            if (state.securityAvailable) {
                PreferenceItems.PreferenceGroup("Security", null,
                    a0.f_2.b(-1872147183, SettingsSectionContent(state, onSecurityClick, 2), composer), composer, 390)
            }
            composer.p(false)
            // Live connection and Plan both use AccountInfoSlot. The two-argument constructor
            // selects the status row, and the one-argument constructor selects the plan layout.
            PreferenceItems.PreferenceGroup("Live connection", null,
                a0.f_2.b(-99862282, AccountInfoSlot(state, liveConnected), composer), composer, 390)
            PreferenceItems.PreferenceGroup("Plan", null,
                a0.f_2.b(-874957833, AccountInfoSlot(state), composer), composer, 390)
            // Account collects the account, plan, logout, delete and support callbacks into
            // SectionContent.
            PreferenceItems.PreferenceGroup("Account", null,
                a0.f_2.b(-1650053384, SectionContent(state, onAccountClick, onPlanClick, onLogout, onDeleteAccount,
                    onContactSupport), composer), composer, 390)
            composer.p(true)
        }
        return O3.B_2.a
    }
}
