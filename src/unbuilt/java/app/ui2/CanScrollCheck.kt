package app.ui2

/**
 * Kind 0: whether the position is above zero.
 * Any other kind: whether the position is below the maximum.
 */
class CanScrollCheck(
    val state: ListState,
    val kind: Int
) : () -> Boolean {
    override fun invoke(): Boolean {
        return when (kind) {
            // Every non-zero kind takes the else branch. At the maximum it yields false.
            0 -> state.value.g() > 0
            else -> state.value.g() < state.maxValue.g()
        }
    }
}
