/*
 * Refresh outcome carrying the updated agent profile, printed as Updated(profile=...).
 */
package app.auth

import app.chat2.AgentProfile

internal data class ProfileUpdated(val profile: AgentProfile) : RefreshOutcome {
    override fun toString(): String = "Updated(profile=$profile)"
}
