package click.sendchat.agent.data.push

import android.content.Intent
import android.net.Uri

/**
 * Intent contract for push-notification taps: builds the chat deep link and reads the
 * session id back from a tapped notification's intent.
 */
object PushIntents {
    const val EXTRA_SESSION_ID = "session_id"
    const val ACTION_OPEN_CHAT = "com.sendchat.OPEN_CHAT"
    const val DEEP_LINK_SCHEME = "sendchat"
    const val DEEP_LINK_HOST = "chat"

    fun chatUri(sessionId: String?): Uri = Uri.Builder()
        .scheme(DEEP_LINK_SCHEME)
        .authority(DEEP_LINK_HOST)
        .appendPath(sessionId?.takeIf { it.isNotBlank() } ?: "inbox")
        .build()

    fun sessionIdFrom(intent: Intent?): String? {
        if (intent == null) return null
        // Only a sendchat-scheme URI counts, and the placeholder segments inbox, 0 and null become
        // null.
        val fromUri = intent.data
            ?.takeIf { it.scheme == DEEP_LINK_SCHEME }
            ?.lastPathSegment
            ?.takeIf { it.isNotBlank() && it != "inbox" && it != "0" && it != "null" }
        // Candidates are passed in order: the URI segment first, then the three extra keys.
        return firstSessionId(
            fromUri,
            intent.getStringExtra(EXTRA_SESSION_ID),
            intent.getStringExtra("chat_session_id"),
            intent.getStringExtra("sessionId"),
        )
    }
}
