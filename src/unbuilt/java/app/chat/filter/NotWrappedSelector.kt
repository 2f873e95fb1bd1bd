package app.chat.filter

/**
 * A predicate that matches every [Element] except [WrappedElement] instances.
 */
object NotWrappedSelector : (Element) -> Boolean {

    override fun invoke(element: Element): Boolean {
        // A type check, so subclasses of WrappedElement are excluded too.
        return element !is WrappedElement
    }
}
