package click.sendchat.agent

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import click.sendchat.stubs.StubServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import session.SettingsStore

/**
 * The host's part in tests: the stubs/ server on a free local port (https, trusted in this JVM, as
 * a device would trust an installed CA) and the app's API base-URL setting pointed at it, before the
 * activity starts. As a rule it starts before each test and stops after it; with [freshProcess] it
 * also gives the test a fresh process lifecycle (see freshProcessLifecycle).
 */
class StubbedApp(private val freshProcess: Boolean = false) : ExternalResource() {
    val app: SendchatApp = ApplicationProvider.getApplicationContext()
    val stub = StubServer()

    val settingsStore: SettingsStore
        get() = app.realtimeBootstrap.client.let { connector ->
            connector.javaClass.getDeclaredField("settingsStore").apply { isAccessible = true }.get(connector) as SettingsStore
        }

    fun start(): StubbedApp {
        stub.start(0, true)
        stub.trustInThisJvm()
        settingsStore.setApiBaseUrl(stub.baseUrl())
        return this
    }

    override fun before() {
        if (freshProcess) freshProcessLifecycle()
        start()
    }

    /** The activities the test started: closed after it, so none of its compositions outlive it. */
    val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /**
     * Closes the test's activities and runs what they left on the main looper before Robolectric
     * clears it: a Compose dispatch dropped there would leave the next test's compose rule waiting
     * for idle forever.
     */
    override fun after() {
        scenarios.forEach { runCatching { it.close() } }
        shadowOf(Looper.getMainLooper()).idle()
        stop()
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    /** A websocket the app still holds can outlast the server's shutdown wait: the test is over by then. */
    fun stop() {
        runCatching { stub.stop() }
    }
}

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Signs in through the real login screen with a seeded stubs/ agent. */
fun ComposeTestRule.signIn(email: String = "agent@acme.example", password: String = "password123") {
    waitForText("Sign in")
    onNodeWithText("Email").performTextInput(email)
    onNodeWithText("Password").performTextInput(password)
    onAllNodesWithText("Sign in")[onAllNodesWithText("Sign in").fetchSemanticsNodes().size - 1].performClick()
}

/** Signs in through the login screen and opens the Settings tab. */
fun StubbedApp.openSettings(compose: ComposeTestRule): ActivityScenario<MainActivity> {
    val scenario = launch()
    compose.signIn()
    compose.waitForText("Radar")
    compose.onNodeWithText("Settings").performClick()
    compose.waitForText("Alex Agent")
    return scenario
}
