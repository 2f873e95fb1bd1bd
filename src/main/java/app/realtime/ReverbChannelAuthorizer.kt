/*
 * Checks the token, the socket id and the endpoint in that order before any network call, then
 * posts the form and returns the raw response text as the authorization payload. Every failure
 * path goes through createFailure, which passes the message to failureHandler before the exception
 * is thrown, so the caller learns the reason for each failure.
 */
package app.realtime

import android.util.Log
import com.pusher.client.AuthorizationFailureException
import com.pusher.client.ChannelAuthorizer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import session.SessionStore
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Authorizes private channels by posting the socket id and channel name to the
 * backend's broadcasting auth endpoint with the session's bearer token.
 */
class ReverbChannelAuthorizer(
    private val sessionStore: SessionStore,
    private val authEndpoint: () -> String,
    private val failureHandler: (String) -> Unit
) : ChannelAuthorizer {
    /**
     * One client per authorizer, with 15-second connect, read and write limits, so a stalled auth
     * request ends as an IOException and is reported like the other failures.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    override fun authorize(channelName: String, socketId: String): String {
        val token = sessionStore.token()
        if (token == null || token.isBlank()) {
            throw createFailure("Not logged in")
        }

        val cleanSocketId = socketId.trim()
        // The id must be digits, a dot, then digits, such as "1234.5678". An empty or partial id,
        // as seen before the socket connects, fails here without a request.
        if (!socketIdPattern.matches(cleanSocketId)) {
            throw createFailure("Echo socket is not connected yet (socket_id=$socketId)")
        }

        // The endpoint is read again on each call, so a changed value takes effect on the next
        // authorization.
        val endpoint = authEndpoint().trim()
        if (endpoint.isEmpty()) {
            throw createFailure("Missing auth_endpoint")
        }

        val body = FormBody.Builder()
            .add("socket_id", cleanSocketId)
            .add("channel_name", channelName)
            .build()

        val reqBuilder = Request.Builder()
        reqBuilder.url(endpoint)
        reqBuilder.header("Authorization", "Bearer $token")
        reqBuilder.header("Accept", "application/json")
        reqBuilder.header("X-Requested-With", "XMLHttpRequest")
        reqBuilder.method("POST", body)

        // A network failure goes to failureHandler like the others. use closes the response even
        // when a failure is thrown inside.
        val httpResponse = try {
            httpClient.newCall(reqBuilder.build()).execute()
        } catch (e: IOException) {
            throw createFailure("broadcasting/auth failed (${e.message})")
        }
        return httpResponse.use { response ->
            val code = response.code
            // A missing body becomes an empty string, which the blank check below then rejects.
            val text = response.body?.string() ?: ""
            if (!response.isSuccessful) {
                // Newlines are flattened and the body is cut to 180 characters, so an error page
                // logs as one short line.
                val shortBody = text.replace("\n", " ", false)
                Log.w("SendchatReverb", "broadcasting/auth HTTP $code for $channelName: ${shortBody.take(180)}")
                throw createFailure("broadcasting/auth failed ($code)")
            }
            if (text.isBlank()) {
                throw createFailure("broadcasting/auth returned an empty body")
            }
            text
        }
    }

    fun createFailure(message: String): AuthorizationFailureException {
        failureHandler(message)
        return AuthorizationFailureException(message)
    }

    companion object {
        val socketIdPattern = Regex("^\\d+\\.\\d+$")
    }
}
