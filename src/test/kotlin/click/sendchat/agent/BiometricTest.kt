/*
 * Checks biometric unlock end to end. Turning it on in settings seals the session token with a
 * key, the login screen then unlocks with the sensor, and a changed enrollment drops the sealed
 * token. setUp swaps BiometricCrypto's global key source for the in-memory keys map, and tearDown
 * puts AndroidKeySource back. acceptPrompt plays a successful scan by reaching through reflection
 * into androidx.biometric and Robolectric's shadow. restart reloads the session store from
 * preferences, so a relaunch sees only what was persisted.
 */
package click.sendchat.agent

import android.hardware.biometrics.BiometricManager.Authenticators
import android.hardware.biometrics.BiometricPrompt
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Base64
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ActivityScenario
import app.auth.AuthRepository
import biometric.AndroidKeySource
import biometric.BiometricCrypto
import biometric.BiometricKeySource
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The sensor is Robolectric's: its BiometricManager shadow answers "strong biometrics enrolled" and
 * its BiometricPrompt shadow holds the prompt androidx.biometric opened. The JVM has no
 * AndroidKeyStore, so the key lives in a plain in-memory key source handed to BiometricCrypto.
 */
@RunWith(RobolectricTestRunner::class)
class BiometricTest {
    /**
     * Order 0 keeps the compose rule outside the host rule.
     */
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp()
    /**
     * Alias to AES key. The tests read it to decrypt the stored token and to check that turning
     * the feature off deletes the key.
     */
    private val keys = mutableMapOf<String, SecretKey>()

    /** Set when the enrolled biometrics change: the key store then refuses the key, as a device does. */
    private var enrollmentChanged = false

    @Before
    fun setUp() {
        BiometricCrypto.keySource = object : BiometricKeySource {
            override fun getKey(alias: String): SecretKey? {
                // Only an alias that exists throws; an unknown alias still answers null, as an
                // empty store does.
                if (enrollmentChanged && alias in keys) throw KeyPermanentlyInvalidatedException()
                return keys[alias]
            }
            override fun generateKey(alias: String) {
                // A fresh 256-bit AES key, which the GCM decrypt in the first test uses.
                keys[alias] = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
            }
            override fun deleteKey(alias: String) {
                keys.remove(alias)
            }
        }
    }

    @After
    fun tearDown() {
        // keySource belongs to an object, so it outlives this test instance; putting
        // AndroidKeySource back keeps the fake out of later tests.
        BiometricCrypto.keySource = AndroidKeySource
    }

    /**
     * Waits up to ten seconds for androidx.biometric to open a prompt in the shadow.
     */
    private fun waitForPrompt() = compose.waitUntil(10_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }

    /**
     * The sensor accepts. A device hands back the CryptoObject the prompt was opened with;
     * Robolectric's shadow drops it, so it is taken from androidx.biometric's own prompt state and
     * passed to the framework callback androidx registered, as the device would.
     */
    private fun ActivityScenario<MainActivity>.acceptPrompt() {
        waitForPrompt()
        onActivity { activity ->
            val fragment = (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment")!!
            // mViewModel holds androidx's prompt state, including the CryptoObject the prompt was
            // opened with.
            val model = ReflectionHelpers.getField<Any>(fragment, "mViewModel")
            val crypto = ReflectionHelpers.callInstanceMethod<androidx.biometric.BiometricPrompt.CryptoObject?>(model, "getCryptoObject")
            val session = ReflectionHelpers.getStaticField<Any>(ShadowBiometricPrompt::class.java, "currentAuthenticateSession")
            // Clearing the static session leaves no current authentication behind once this one is
            // answered.
            ReflectionHelpers.setStaticField(ShadowBiometricPrompt::class.java, "currentAuthenticateSession", null)
            val callback = ReflectionHelpers.getField<BiometricPrompt.AuthenticationCallback>(session, "callback")
            // AuthenticationResult has no public constructor, so it is built by reflection. The
            // framework CryptoObject wraps androidx's cipher, or is null when there is none, and
            // the authenticator type is BIOMETRIC_STRONG.
            val result = ReflectionHelpers.callConstructor(
                BiometricPrompt.AuthenticationResult::class.java,
                ClassParameter.from(BiometricPrompt.CryptoObject::class.java, crypto?.cipher?.let { BiometricPrompt.CryptoObject(it) }),
                ClassParameter.from(Int::class.javaPrimitiveType, Authenticators.BIOMETRIC_STRONG),
            )
            callback.onAuthenticationSucceeded(result)
        }
    }

    private fun enableInSettings(scenario: ActivityScenario<MainActivity>) {
        compose.onNodeWithText("Unlock with biometrics").performScrollTo().performClick()
        scenario.acceptPrompt()
        compose.waitForText("Unlock with biometrics is on.")
    }

    /** As a new process finds it: the session store holds what its preferences hold. */
    private fun restart(scenario: ActivityScenario<MainActivity>): ActivityScenario<MainActivity> {
        scenario.close()
        // authRepository is read by reflection from meBootstrap to reach the live session store.
        val store = ReflectionHelpers.getField<AuthRepository>(host.app.meBootstrap, "authRepository").sessionStore
        // Example: after enabling, the plain token is gone from preferences, so token becomes null
        // and signedIn false, and the relaunch lands on login.
        store.token = store.prefs.getString("token", null)
        store.signedIn = store.token != null
        // Observers learn of the reloaded state before the new launch.
        store.notifyChanged()
        return host.launch()
    }

    @Test
    fun turnedOnInSettingsTheTokenIsStoredEncryptedAndTurnedOffItIsPlainAgain() {
        val scenario = host.openSettings(compose)
        val prefs = host.sessionPrefs()
        // The plain token from before enabling, compared below with the decrypted one.
        val token = prefs.getString("token", null)!!
        enableInSettings(scenario)
        assertTrue(prefs.getBoolean("biometric_unlock", false))
        assertNull(prefs.getString("token", null))
        // The IV and ciphertext are stored as Base64 without line breaks. Decrypting them with the
        // only key and a 128-bit tag must give back the original token.
        val iv = Base64.decode(prefs.getString("biometric_token_iv", null), Base64.NO_WRAP)
        val sealed = Base64.decode(prefs.getString("biometric_token_cipher", null), Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.DECRYPT_MODE, keys.values.single(), GCMParameterSpec(128, iv))
        }
        assertEquals(token, String(cipher.doFinal(sealed)))

        // The same row toggles the feature off without a prompt: the plain token returns, and the
        // key and ciphertext are removed.
        compose.onNodeWithText("Unlock with biometrics").performScrollTo().performClick()
        compose.waitForText("Unlock with biometrics is off.")
        assertEquals(token, prefs.getString("token", null))
        assertFalse(prefs.contains("biometric_token_cipher"))
        assertTrue(keys.isEmpty())
    }

    @Test
    fun withItOnTheLoginScreenUnlocksWithTheSensorAndACancelKeepsTheForm() {
        // Enables biometrics, then restarts, so the login screen offers the sensor instead of a
        // stored token.
        val scenario = restart(host.openSettings(compose).also { enableInSettings(it) })
        compose.waitForText("Unlock with biometrics")
        compose.onNodeWithText("Unlock with biometrics").performClick()
        waitForPrompt()
        // A user cancel ends the prompt; the form stays, with a hint to use the password.
        scenario.onActivity { ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled") }
        compose.waitForText("Use your password to sign in.")
        compose.onNodeWithText("Email").assertExists()

        compose.onNodeWithText("Unlock with biometrics").performClick()
        scenario.acceptPrompt()
        compose.waitForText("Radar")
        compose.onNodeWithText("Settings").performClick()
        compose.waitForText("Alex Agent")
    }

    @Test
    fun aChangedEnrollmentShowsItsMessageAndDropsTheEncryptedToken() {
        restart(host.openSettings(compose).also { enableInSettings(it) })
        compose.waitForText("Unlock with biometrics")
        // Set only after restart, so enabling still worked; from here on, getKey throws for the
        // stored alias.
        enrollmentChanged = true
        compose.onNodeWithText("Unlock with biometrics").performClick()
        compose.waitForText("Biometrics changed on this device. Sign in with your password.")
        assertFalse(host.sessionPrefs().contains("biometric_token_cipher"))
        // With the sealed token gone, the login screen no longer offers biometric unlock, and no
        // prompt was opened.
        assertTrue(compose.onAllNodesWithText("Unlock with biometrics").fetchSemanticsNodes().isEmpty())
        assertNull(ShadowBiometricPrompt.getCurrentPrompt())
    }
}
