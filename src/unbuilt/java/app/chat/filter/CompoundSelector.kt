package app.chat.filter

/**
 * An implementation of [Selector] which chains together two selectors by logical AND.
 *
 * @param first The first selector.
 * @param second The second selector.
 */
class CompoundSelector(
	val first: Selector,
	val second: Selector
) : Selector {
	override fun matches(predicate: (Element) -> Boolean): Boolean {
		// Short-circuits, so second is not queried once first fails.
		return first.matches(predicate) && second.matches(predicate)
	}

	override fun <R> fold(initial: R, op: (R, Element) -> R): R {
		// Folds first and then second, so elements keep left-to-right order.
		return second.fold<R>(first.fold<R>(initial, op), op)
	}

	override fun equals(other: Any?): Boolean {
		return (other is CompoundSelector && first == other.first && second == other.second)
	}

	override fun hashCode(): Int {
		var result = first.hashCode()
		result = 31 * second.hashCode() + result
		return result
	}

	override fun toString(): String {
		return "[" + fold<String>("", JoinWithComma) + ']'
	}
}
