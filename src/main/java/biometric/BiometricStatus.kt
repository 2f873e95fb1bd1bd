package biometric

/**
 * What the device offers for biometric unlock. The order is read by ordinal in UnlockViewModel.
 */
enum class BiometricStatus {
    ReadyStrong,
    ReadyWeak,
    NoneEnrolled,
    Unsupported,
    Unavailable;

    fun isReady(): Boolean = this == ReadyStrong || this == ReadyWeak
}
