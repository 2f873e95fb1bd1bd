package biometric

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * The AES/GCM key that guards the stored token. It lives in the key store [keySource] names: the
 * device's AndroidKeyStore, unless a host without one hands in another source.
 */
object BiometricCrypto {
    private const val KEY_ALIAS = "sendchat_biometric_token"

    @Volatile
    var keySource: BiometricKeySource = AndroidKeySource

    fun secretKey(): SecretKey =
        keySource.getKey(KEY_ALIAS) ?: throw IllegalStateException("No biometric key")

    fun ensureKey() {
        if (keySource.getKey(KEY_ALIAS) == null) keySource.generateKey(KEY_ALIAS)
    }

    fun encryptCipher(): Cipher =
        Cipher.getInstance("AES/GCM/NoPadding").also { it.init(Cipher.ENCRYPT_MODE, secretKey()) }

    /** A missing key or key store leaves nothing to delete. */
    fun deleteKey() {
        runCatching { keySource.deleteKey(KEY_ALIAS) }
    }
}

/** Where the key is kept and how a new one is made. */
interface BiometricKeySource {
    fun getKey(alias: String): SecretKey?

    fun generateKey(alias: String)

    fun deleteKey(alias: String)
}

/**
 * The device key store. The key works only after a strong biometric prompt and is invalidated when
 * the enrolled biometrics change.
 */
object AndroidKeySource : BiometricKeySource {
    private fun keyStore(): KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    override fun getKey(alias: String): SecretKey? = keyStore().getKey(alias, null) as? SecretKey

    override fun generateKey(alias: String) {
        val spec = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setUserAuthenticationRequired(true)
            .setInvalidatedByBiometricEnrollment(true)
            .build()
        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore").apply { init(spec) }.generateKey()
    }

    override fun deleteKey(alias: String) {
        keyStore().deleteEntry(alias)
    }
}
