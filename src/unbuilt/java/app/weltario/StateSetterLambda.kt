/*
 * Writes each received string into the shared MutableState. Every caseIndex branch makes the same
 * assignment, so caseIndex does not change the behavior.
 */
package app.weltario

import androidx.compose.runtime.MutableState

private class StateSetterLambda(
    private val state: MutableState<String>,
    private val caseIndex: Int,
) : (String) -> Unit {

    override fun invoke(value: String) {
        when (caseIndex) {
            0 -> state.value = value
            1 -> state.value = value
            2 -> state.value = value
            else -> state.value = value
        }
    }
}
