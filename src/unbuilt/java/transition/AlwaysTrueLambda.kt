/*
 * A shared, argument-free function object whose invoke always returns true.
 */
package transition

import kotlin.jvm.internal.Lambda

internal object AlwaysTrueLambda : Lambda<Boolean>(0), Function0<Boolean> {
    override fun invoke(): Boolean { return true }
}
