package app.inbox

import kotlinx.coroutines.flow.FlowCollector

/** Emits the idle server search state before the first debounced query arrives. */
val emitIdleSearchState: suspend FlowCollector<ServerSearchState>.() -> Unit = { emit(ServerSearchState()) }
