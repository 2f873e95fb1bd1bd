package app.settings

import click.sendchat.agent.data.model.NotificationPrefs
import settings.ThemeMode

/** One snapshot of the settings store. */
data class AppSettings(
    val apiBaseUrl: String,
    val pushMobileEnabled: Boolean,
    val theme: ThemeMode,
    val notificationPrefs: NotificationPrefs,
)
