package app.di

import androidx.core.util.Consumer
import kotlin.jvm.internal.FunctionAdapter

/** Exposes a Kotlin function as a [Consumer]; equal adapters wrap equal functions, so removal by a new adapter works. */
class CallbackAdapter<T>(val function: (T) -> Unit) : Consumer<T>, FunctionAdapter {
    override fun accept(t: T) = function.invoke(t)

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality compares the wrapped functions, so a new adapter around the same function matches a
     * registered one on removal.
     */
    override fun equals(other: Any?): Boolean = other is Consumer<*> && other is FunctionAdapter &&
        function == other.getFunctionDelegate()

    /**
     * Must stay consistent with equals.
     */
    override fun hashCode(): Int = function.hashCode()
}
