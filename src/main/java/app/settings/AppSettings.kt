package app.settings

import click.sendchat.agent.data.model.NotificationPrefs
import settings.PopupTheme

/** One snapshot of the settings store. */
data class AppSettings(
    val apiBaseUrl: String,
    val pushMobileEnabled: Boolean,
    val theme: PopupTheme,
    val notificationPrefs: NotificationPrefs,
)
