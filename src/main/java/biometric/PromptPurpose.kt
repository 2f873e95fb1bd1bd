/*
 * Names the two reasons a biometric prompt is requested.
 */
package biometric

enum class PromptPurpose {
    Unlock,
    Enable,
}
