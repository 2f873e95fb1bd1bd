/*
 * Holds one parsed push message: banner text, session, event kind and message id.
 */
package click.sendchat.agent.data.push

data class FcmChatPayload(
    val title: String,
    val body: String,
    val sessionId: String?,
    val kind: String,
    val messageId: String?
)
