/*
 * Callable that redraws the notification preferences section: it keeps the title, the
 * NotificationPrefs and four toggle callbacks, and on each call hands them with the composer to
 * AgentComposables.NotificationPrefsSection.
 */
package app.settings;

import app.mapper.AgentComposables;
import click.sendchat.agent.data.model.NotificationPrefs;

public final class NotificationPrefsContent implements b4.e_2 {
    public final String $title;
    public final NotificationPrefs $prefs;
    public final b4.c_2 $onToggleBadge;
    public final b4.c_2 $onToggleBanner;
    public final b4.c_2 $onToggleSound;
    public final b4.c_2 $onToggleVibrate;

    /**
     * The trailing changed value is not stored, because invoke rebuilds its flags from the
     * constant 1. The four callbacks are passed on in the same order they arrive: sound, vibrate,
     * banner, badge.
     */
    public NotificationPrefsContent(String title, NotificationPrefs notificationPrefs, b4.c_2 onToggleSound, b4.c_2 onToggleVibrate, b4.c_2 onToggleBanner, b4.c_2 onToggleBadge, int changed) {
        this.$title = title;
        this.$prefs = notificationPrefs;
        this.$onToggleSound = onToggleSound;
        this.$onToggleVibrate = onToggleVibrate;
        this.$onToggleBanner = onToggleBanner;
        this.$onToggleBadge = onToggleBadge;
    }

    @Override
    public final Object invoke(Object obj, Object changed) {
        S.p composer = (S.p) obj;
        ((Integer) changed).getClass();
        // The changed argument is only cast to Integer, which throws if it holds anything else;
        // its value does not feed these flags.
        int flags = S.d_2.V(1);
        AgentComposables.NotificationPrefsSection(this.$title, this.$prefs, this.$onToggleSound, this.$onToggleVibrate, this.$onToggleBanner, this.$onToggleBadge, composer, flags);
        return O3.B_2.a;
    }
}
