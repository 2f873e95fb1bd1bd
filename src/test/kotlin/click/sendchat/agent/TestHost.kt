package click.sendchat.agent

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

// ---- helpers shared by the tests ------------------------------------------------------------

/** Calls the stub over HTTP (path under /api/agent, or /__stub/... as given); returns the JSON body. */
fun StubbedApp.api(method: String, path: String, body: String? = null, token: String? = null): JSONObject {
    val url = if (path.startsWith("/__stub")) stub.origin() + path else stub.baseUrl() + path
    val request = Request.Builder().url(url)
        .method(method, body?.toRequestBody("application/json".toMediaType()))
        .apply { if (token != null) header("Authorization", "Bearer $token") }
        .build()
    // A new client each call: each test's stub has its own certificate.
    return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
}

/** Rows of the app's Room database, read over a connection of the test's own. */
fun StubbedApp.query(sql: String): List<List<String?>> =
    SQLiteDatabase.openDatabase(app.getDatabasePath("sendchat.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
        db.rawQuery(sql, null).use { c ->
            generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList()
        }
    }

/** A token for the seeded agent from a second sign-in, as another device would hold. */
fun StubbedApp.loginToken(): String =
    api("POST", "/login", """{"email":"agent@acme.example","password":"password123"}""").getString("token")

/** Sends the app to the background (the process lifecycle stops after its delay) and back. */
fun ActivityScenario<MainActivity>.toBackgroundAndBack(compose: ComposeTestRule) {
    moveToState(Lifecycle.State.CREATED)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    moveToState(Lifecycle.State.RESUMED)
    compose.waitForIdle()
}

/**
 * A fresh process for each test: ProcessLifecycleOwner is a static that outlives the test's
 * application in Robolectric's shared sandbox, and Robolectric does not run the startup provider
 * that attaches it. So its activity counters are reset and it is attached to this test's
 * application, which also brings its state back to CREATED, as at a process start.
 */
fun freshProcessLifecycle() {
    val owner = androidx.lifecycle.ProcessLifecycleOwner.get()
    for ((name, value) in listOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true)) {
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    }
    owner.javaClass.getMethod("attach\$lifecycle_process_release", android.content.Context::class.java)
        .invoke(owner, androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>())
}
