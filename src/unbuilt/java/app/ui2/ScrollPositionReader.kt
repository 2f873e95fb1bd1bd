package app.ui2

/** Reads the current position of a [ListState]. */
object ScrollPositionReader : (b0.b_2, ListState) -> Any {
    override fun invoke(scope: b0.b_2, state: ListState): Any {
        // The position is returned boxed as Any. The scope argument is not used.
        return state.value.g()
    }
}
