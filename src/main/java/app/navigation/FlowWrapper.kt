/*
 * Adapts either an upstream flow or a suspend block into a Flow<Any>, with kind choosing how
 * collect proceeds. Kind 0 wraps the downstream collector in ForwardingCollector with argument 2,
 * kind 1 runs the block through the flow builder, and any other value collects the upstream
 * directly inside coroutineScope.
 */
package app.navigation

import app.flow.ForwardingCollector
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

internal class FlowWrapper(
    private val source: Any,
    private val kind: Int,
) : Flow<Any> {
    /**
     * The block constructor fixes kind to 1, so source is always read back as the block.
     */
    constructor(block: suspend FlowCollector<Any>.() -> Unit) : this(block, 1)

    override suspend fun collect(collector: FlowCollector<Any>) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val upstream = source as Flow<Any>
                upstream.collect(ForwardingCollector(collector, 2))
            }
            1 -> {
                // Runs the block against a safe collector, like the flow { } builder.
                @Suppress("UNCHECKED_CAST")
                val block = source as suspend FlowCollector<Any>.() -> Unit
                flow(block).collect(collector)
            }
            else -> coroutineScope {
                @Suppress("UNCHECKED_CAST")
                val upstream = source as Flow<Any>
                upstream.collect(collector)
            }
        }
    }
}
