/*
 * Holds notification settings read from JSON, where per-event sounds and tones are optional and
 * fall back to the single soundEnabled flag and tone. getKindStatus turns an event kind into a
 * show, sound and tone decision through toneForKind, which reads resolvedTones. toWrite applies
 * the same fallbacks to build a payload with every field filled.
 */
package click.sendchat.agent.data.model

import app.chat2.NotificationDecision
import app.chat2.NotificationTone
import app.chat2.VisitorEvents
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NotificationPrefs(
    val tone: String = "classic",
    @SerialName("sound_enabled")
    val soundEnabled: Boolean = true,
    val events: NotificationEvents = NotificationEvents(true, true, true),
    val sounds: NotificationEvents? = null,
    val tones: NotificationEventTones? = null,
) {
    // Copy that always keeps the current soundEnabled flag.
    fun copyWith(
        tone: String = this.tone,
        events: NotificationEvents = this.events,
        sounds: NotificationEvents? = this.sounds,
        tones: NotificationEventTones? = this.tones,
    ): NotificationPrefs = NotificationPrefs(
        tone = tone,
        soundEnabled = soundEnabled,
        events = events,
        sounds = sounds,
        tones = tones,
    )

    /**
     * Passes the main tone and each per-event tone through normalizeTone. Events, sounds and a
     * null tones object are left as they are.
     */
    fun sanitized(): NotificationPrefs =
        copyWith(
            tone = NotificationTone.normalizeTone(tone),
            tones = tones?.let {
                NotificationEventTones(
                    visitorArrived = NotificationTone.normalizeTone(it.visitorArrived),
                    visitorMessage = NotificationTone.normalizeTone(it.visitorMessage),
                    visitorLeft = NotificationTone.normalizeTone(it.visitorLeft),
                )
            },
        )

    /**
     * A kind that findEvent does not recognise is never shown or sounded. Sound also needs the
     * event to be enabled: with sounds null and soundEnabled false, playSound is false even when
     * show is true.
     */
    fun getKindStatus(kind: String): NotificationDecision {
        val eventId = VisitorEvents.findEvent(kind)
        val eventOn = eventId != null && events.isEnabled(eventId)
        val soundOn = eventOn && VisitorEvents.findEvent(kind)?.let {
            (sounds ?: NotificationEvents(soundEnabled, soundEnabled, soundEnabled)).isEnabled(it)
        } == true
        return NotificationDecision(
            tone = toneForKind(kind),
            show = eventOn,
            playSound = soundOn,
        )
    }

    // Per-event tones; the message tone falls back to the legacy single tone.
    val resolvedTones: NotificationEventTones
        get() {
            val legacy = tone
            // This is rebuilt on every access. Arrival and departure default to chime and ding
            // when no per-event tone is set, and every result goes through normalizeTone.
            return NotificationEventTones(
                visitorArrived = NotificationTone.normalizeTone(
                    tones?.visitorArrived ?: "chime",
                ),
                visitorMessage = NotificationTone.normalizeTone(
                    tones?.visitorMessage ?: legacy,
                ),
                visitorLeft = NotificationTone.normalizeTone(
                    tones?.visitorLeft ?: "ding",
                ),
            )
        }

    /**
     * sounds falls back the same way as in getKindStatus. The payload therefore carries
     * soundEnabled only through the sounds triple, and tone only through resolvedTones.
     */
    fun toWrite(): NotificationPrefsWrite =
        NotificationPrefsWrite(
            events = events,
            sounds = sounds ?: NotificationEvents(soundEnabled, soundEnabled, soundEnabled),
            tones = resolvedTones,
        )

    fun toneForKind(kind: String): String {
        // An unrecognised kind is treated as a visitor message, so it gets the message tone.
        val definition = VisitorEvents.findEvent(kind) ?: "visitor_message"
        val map = resolvedTones
        return when (definition) {
            "visitor_arrived" -> map.visitorArrived
            "visitor_left" -> map.visitorLeft
            else -> map.visitorMessage
        }
    }
}
