package app.weltario

// Content-type lambda for lazy list items: reads the item and reports no content type.
private class ListIndexLambda(
    private val list: List<Any?>,
    private val caseIndex: Int,
) : (Int) -> Any? {

    override fun invoke(itemIndex: Int) : Any? =
        when (caseIndex) {
            // The read only triggers the list's bounds check, so an out-of-range index throws
            // IndexOutOfBoundsException; the result is always null.
            0 -> { list[itemIndex]; null }
            1 -> { list[itemIndex]; null }
            2 -> { list[itemIndex]; null }
            3 -> { list[itemIndex]; null }
            else -> { list[itemIndex]; null }
        }
}
