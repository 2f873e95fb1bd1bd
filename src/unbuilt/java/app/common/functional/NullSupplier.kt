/*
 * No-argument function object whose invocation always yields null.
 */
package app.common.functional

object NullSupplier : () -> Any? {

    override fun invoke(): Nothing? {
        return null
    }
}
