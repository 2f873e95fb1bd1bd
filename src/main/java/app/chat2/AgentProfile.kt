/*
 * Holds one agent's profile as a serializable record: identity, workspace and hosts, plan and
 * entitlements, notification preferences and optional realtime settings; nullable fields allow
 * absent values.
 */
package app.chat2

import click.sendchat.agent.data.model.Entitlements
import click.sendchat.agent.data.model.NotificationPrefs
import click.sendchat.agent.data.model.RealtimeConfig
import kotlinx.serialization.Serializable

/**
 * The kotlinx serialization plugin generates the serializer; fields without defaults must be
 * present when decoding.
 */
@Serializable
data class AgentProfile(
  val id: Long?,
  val name: String,
  val email: String,
  val workspaceId: Long?,
  val workspaceName: String?,
  val workspaceHosts: List<String>,
  val planName: String?,
  val hasActiveSubscription: Boolean,
  val entitlements: Entitlements,
  val featureLabels: List<String>,
  val notificationPrefs: NotificationPrefs,
  val realtime: RealtimeConfig?,
  val availability: String?,
)
