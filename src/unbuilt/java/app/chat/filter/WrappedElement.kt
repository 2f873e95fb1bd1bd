package app.chat.filter

import D0.S_2
import b4.f_2

/**
 * An [Element] that wraps a function. [NotWrappedSelector] can be used to skip these elements.
 */
class WrappedElement(
	function: f_2
) : S_2(), Element {

	/**
	 * Exposed so that callers can still reach the wrapped function.
	 */
	val function: f_2 = function;

}
