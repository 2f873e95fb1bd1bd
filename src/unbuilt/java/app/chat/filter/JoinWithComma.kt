package app.chat.filter

/**
 * Appends an [Element] to a comma-separated string.
 */
object JoinWithComma : (String, Element) -> String {

	override fun invoke (acc: String, element: Element): String {
		// The first element gets no separator, e.g. "a", then "a, b".
		if (acc.isEmpty()) {
			return "$element"
		}

		return "$acc, $element"
	}
}
