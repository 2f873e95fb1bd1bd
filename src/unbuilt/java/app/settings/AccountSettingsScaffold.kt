/*
 * Takes the padding supplied as its receiver and builds the AccountSettingsContent column inside
 * it. It then passes that column, along with state.refreshing and onRefresh, to Q.j.a, which wraps
 * it.
 */
package app.settings

import S.X_2

import ui.layout.V_2

// Scaffold body: wraps the settings content in a pull-to-refresh box.
class AccountSettingsScaffold(
    val state: SettingsUiState,
    val onRefresh: b4.a_2,
    val onStatusClick: b4.c_2,
    val onWebsiteClick: b4.a_2,
    val onAppearanceClick: b4.c_2,
    val onNotificationsClick: b4.c_2,
    val onEmailToggle: b4.e_2,
    val onPushToggle: b4.e_2,
    val onSoundToggle: b4.e_2,
    val onSecurityClick: b4.c_2,
    val onAccountClick: b4.c_2,
    val liveConnected: X_2,
    val onPlanClick: b4.c_2,
    val onDeleteClick: b4.c_2,
    val onLogout: b4.a_2,
    val onDeleteAccount: b4.a_2,
    val onContactSupport: b4.a_2,
) : b4.f_2 {
    override fun b(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val padding = receiver as V_2
        val composer = composerArg as S.p
        val changed = (changedArg as Number).toInt()
        // The padding check runs only when bits 6 of changed are clear, adding 4 if
        // composer.f(padding) is true and 2 otherwise. For example, changed 0 gives dirty 2 or 4,
        // and 2 and 0x13 is 2, so the body renders. changed 0x12 stays 0x12, and 0x12 and 0x13 is
        // 18, so the body may be skipped.
        val dirty = if ((changed and 6) == 0) changed or (if (composer.f(padding)) 4 else 2) else changed
        if ((dirty and 0x13) == 18 && composer.x()) {
            composer.K()
        } else {
            val refreshing = state.refreshing
            val modifier = androidx.compose.foundation.layout.b_2.f(androidx.compose.foundation.layout.c_2.b, padding)
            // Arguments bind by position to AccountSettingsContent's constructor parameters, so
            // reordering either list changes which callback each group receives.
            val content = a0.f_2.b(
                -988433824,
                AccountSettingsContent(state, onStatusClick, onWebsiteClick, onAppearanceClick, onNotificationsClick,
                    onEmailToggle, onPushToggle, onSoundToggle, onSecurityClick, onAccountClick, liveConnected,
                    onPlanClick, onDeleteClick, onLogout, onDeleteAccount, onContactSupport),
                composer
            )
            Q.j.a(refreshing, onRefresh, modifier, null, null, null, content, composer, 1572864)
        }
        return O3.B_2.a
    }
}
