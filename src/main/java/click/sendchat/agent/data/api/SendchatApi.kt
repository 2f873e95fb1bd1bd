/*
 * Declares the agent REST endpoints as a Retrofit interface, so every method is a suspend call
 * that Retrofit turns into one HTTP request and whose JSON reply it decodes into the declared
 * type. Paths have no leading slash, so they resolve under the base URL, e.g. "login" becomes
 * ".../api/agent/login". A leading slash would drop the "api/agent" segment. Sessions and visitors
 * are addressed by a Long id put into the path.
 */
package click.sendchat.agent.data.api

import click.sendchat.agent.data.api.dto.AgentStatusRequest
import click.sendchat.agent.data.api.dto.AgentStatusResponse
import click.sendchat.agent.data.api.dto.AppUpdateDto
import click.sendchat.agent.data.api.dto.AuthPayloadDto
import click.sendchat.agent.data.api.dto.CannedResponsesResponse
import click.sendchat.agent.data.api.dto.DeviceTokenDeleteRequest
import click.sendchat.agent.data.api.dto.DeviceTokenRegisterResponse
import click.sendchat.agent.data.api.dto.DeviceTokenRequest
import click.sendchat.agent.data.api.dto.DeviceTokenUnregisterResponse
import click.sendchat.agent.data.api.dto.InboxResponse
import click.sendchat.agent.data.api.dto.LoginRequest
import click.sendchat.agent.data.api.dto.MarkReadResponse
import click.sendchat.agent.data.api.dto.MessagesResponse
import click.sendchat.agent.data.api.dto.OkResponse
import click.sendchat.agent.data.api.dto.OpenVisitorSessionResponse
import click.sendchat.agent.data.api.dto.RegisterRequest
import click.sendchat.agent.data.api.dto.SearchResponse
import click.sendchat.agent.data.api.dto.SendMessageRequest
import click.sendchat.agent.data.api.dto.SendMessageResponse
import click.sendchat.agent.data.api.dto.SessionDeletedResponse
import click.sendchat.agent.data.api.dto.SessionDetailResponse
import click.sendchat.agent.data.api.dto.SessionStatusResponse
import click.sendchat.agent.data.api.dto.TypingRequest
import click.sendchat.agent.data.api.dto.VisitorMutationResponse
import click.sendchat.agent.data.api.dto.WidgetInstallDto
import click.sendchat.agent.data.model.NotificationPrefsWrite
import kotlinx.serialization.json.JsonElement
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The agent API, relative to the base URL ".../api/agent/" (see ApiClientFactory). Every call but
 * login and register carries the session's Bearer token.
 */
interface SendchatApi {

    // ---- Auth / workspace ----------------------------------------------------

    @POST("login")
    suspend fun login(@Body request: LoginRequest): AuthPayloadDto

    /**
     * Replies with the same payload type as login, so both sign-in paths can be handled alike.
     */
    @POST("register")
    suspend fun register(@Body request: RegisterRequest): AuthPayloadDto

    /**
     * Takes no arguments; the server identifies the agent from the token alone and answers in the
     * login payload shape.
     */
    @GET("me")
    suspend fun me(): AuthPayloadDto

    /**
     * Sends a POST with no body and only expects an ok reply.
     */
    @POST("logout")
    suspend fun logout(): OkResponse

    /**
     * Deletes the signed-in agent's account, identified only by the token.
     */
    @DELETE("account")
    suspend fun deleteAccount(): SessionDeletedResponse

    /** The reply is the saved prefs, nested under "notification_prefs" or at the top level. */
    @PATCH("notification-prefs")
    suspend fun saveNotificationPrefs(@Body prefs: NotificationPrefsWrite): JsonElement

    /**
     * Sends a PATCH whose body carries the new status.
     */
    @PATCH("status")
    suspend fun setAgentStatus(@Body request: AgentStatusRequest): AgentStatusResponse

    // ---- Device tokens -------------------------------------------------------

    @POST("device-tokens")
    suspend fun registerDeviceToken(@Body request: DeviceTokenRequest): DeviceTokenRegisterResponse

    /**
     * The generic HTTP annotation is used because Retrofit's DELETE annotation does not allow a
     * request body, and this call must send the body that names the token to drop.
     */
    @HTTP(method = "DELETE", path = "device-tokens", hasBody = true)
    suspend fun unregisterDeviceToken(@Body request: DeviceTokenDeleteRequest): DeviceTokenUnregisterResponse

    // ---- Inbox, search, radar ------------------------------------------------

    /** view is "chats", "archive" or "radar". */
    @GET("inbox")
    suspend fun getInbox(@Query("view") view: String): InboxResponse

    /**
     * Both values go into the query string and are URL-encoded, e.g. ("refund", 20) requests
     * "search?q=refund&limit=20".
     */
    @GET("search")
    suspend fun searchSessions(@Query("q") query: String, @Query("limit") limit: Int): SearchResponse

    // ---- Chat sessions -------------------------------------------------------

    @GET("sessions/{id}")
    suspend fun session(@Path("id") sessionId: Long): SessionDetailResponse

    /** Newest page without [beforeId]; the page before that message id with it. */
    @GET("sessions/{id}/messages")
    suspend fun messages(@Path("id") sessionId: Long, @Query("before_id") beforeId: Long? = null): MessagesResponse

    /**
     * The id replaces {id} in the path, e.g. 42 gives "sessions/42/read".
     */
    @POST("sessions/{id}/read")
    suspend fun read(@Path("id") sessionId: Long): MarkReadResponse

    /**
     * Sends the text as a JSON body and replies with the same response type as the image and file
     * uploads.
     */
    @POST("sessions/{id}/messages")
    suspend fun sendMessage(@Path("id") sessionId: Long, @Body request: SendMessageRequest): SendMessageResponse

    /** Parts "image", "caption" and "reply_to_id"; a null part is left out. */
    @Multipart
    @POST("sessions/{id}/images")
    suspend fun sendImage(
        @Path("id") sessionId: Long,
        @Part image: MultipartBody.Part,
        @Part caption: MultipartBody.Part?,
        @Part replyToId: MultipartBody.Part?,
    ): SendMessageResponse

    /** Parts "file", "caption" and "reply_to_id"; a null part is left out. */
    @Multipart
    @POST("sessions/{id}/files")
    suspend fun sendFile(
        @Path("id") sessionId: Long,
        @Part file: MultipartBody.Part,
        @Part caption: MultipartBody.Part?,
        @Part replyToId: MultipartBody.Part?,
    ): SendMessageResponse

    /**
     * Close and reopen share one reply type, the session's status after the change.
     */
    @POST("sessions/{id}/close")
    suspend fun close(@Path("id") sessionId: Long): SessionStatusResponse

    /**
     * Undoes close on the same path pattern.
     */
    @POST("sessions/{id}/reopen")
    suspend fun reopen(@Path("id") sessionId: Long): SessionStatusResponse

    /**
     * Sends the typing state in the body and expects only an ok reply.
     */
    @POST("sessions/{id}/typing")
    suspend fun typing(@Path("id") sessionId: Long, @Body request: TypingRequest): OkResponse

    // ---- Visitors ------------------------------------------------------------

    @POST("visitors/{id}/block")
    suspend fun blockVisitor(@Path("id") visitorId: Long): VisitorMutationResponse

    /**
     * Mirrors blockVisitor on the "unblock" path.
     */
    @POST("visitors/{id}/unblock")
    suspend fun unblockVisitor(@Path("id") visitorId: Long): VisitorMutationResponse

    /** Opens (or finds) the chat session with this visitor. */
    @POST("visitors/{id}/session")
    suspend fun openVisitorSession(@Path("id") visitorId: Long): OpenVisitorSessionResponse

    // ---- Canned replies, widget, app update ----------------------------------

    @GET("canned-responses")
    suspend fun getCannedResponses(): CannedResponsesResponse

    /**
     * Loads the data needed to install the chat widget.
     */
    @GET("widget-install")
    suspend fun getWidgetInstall(): WidgetInstallDto

    /**
     * Asks the server whether an app update is offered.
     */
    @GET("app-update")
    suspend fun getAppUpdate(): AppUpdateDto
}
