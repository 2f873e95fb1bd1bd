package click.sendchat.agent

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import click.sendchat.stubs.StubServer
import org.junit.rules.ExternalResource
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

    override fun after() = stop()

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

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
