/*
 * Blocks one visitor as a resumable step machine. The first entry clears both banners, marks the
 * visitor as mutating and calls the repository; the success or failure path then updates the view
 * model's shared state. Each state write is retried on uiState.j until it returns true, and the
 * new value is recomputed from the latest one each time. create builds a fresh instance for every
 * invoke.
 */
package app.radar

import O3.B_2

import app.auth.ApiException
import app.chat2.LiveVisitor

class RadarBlockVisitorLambda(
    @JvmField val viewModel: RadarViewModel,
    @JvmField val visitorId: String,
    continuation: S3.d_2?
) : U3.i_2(2, continuation), b4.e_2 {
    /**
     * 0 before the repository call and 1 after it; any other value makes invokeSuspend throw.
     */
    @JvmField var label = 0

    override fun create(value: Any?, continuation: S3.d_2): S3.d_2 {
        return RadarBlockVisitorLambda(viewModel, visitorId, continuation)
    }

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        return (create(scope, continuation as S3.d_2) as RadarBlockVisitorLambda).invokeSuspend(B_2.a)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = T3.a_2.COROUTINE_SUSPENDED
        val label = this.label
        val visitorId = this.visitorId
        val viewModel = this.viewModel
        var failure: ApiException? = null
        var response: Any? = null
        // Label 1 is a resumption, so result carries the repository's answer; an ApiException
        // raised while reading it takes the failure path.
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            try {
                O3.a_2.e(result)
                response = result
            } catch (e: ApiException) {
                failure = e
            }
        } else {
            O3.a_2.e(result)
            val uiState = viewModel.uiState
            // Retry the state update until compareAndSet succeeds
            while (true) {
                val value = uiState.value
                if (uiState.j(value, (value as RadarUiState).copy(error = null, notice = null, mutatingVisitorId = visitorId))) {
                    break
                }
            }
            try {
                val repository = viewModel.radarRepository
                // Set before the call so that, if the call suspends, the resumption enters the
                // label-1 branch instead of repeating the request.
                this.label = 1
                response = repository.blockVisitor(visitorId, this)
                if (response === suspended) {
                    return suspended
                }
            } catch (e: ApiException) {
                failure = e
            }
        }
        if (failure == null) {
            try {
                val blocked = response as LiveVisitor
                val uiState = viewModel.uiState
                while (true) {
                    val value = uiState.value
                    val current = value as RadarUiState
                    // Rebuilt inside the loop from the freshest state. Every entry with a matching
                    // id is merged with the response forced to isBlocked = true; if no id matches,
                    // the list is unchanged but the notice is still set.
                    val visitors = current.visitors.map { visitor ->
                        if (visitor.id == visitorId) {
                            viewModel.merge(visitor, blocked.copy(isBlocked = true))
                        } else {
                            visitor
                        }
                    }
                    if (uiState.j(value, current.copy(visitors = visitors, notice = "Visitor blocked.", mutatingVisitorId = null))) {
                        break
                    }
                }
                return B_2.a
            } catch (e: ApiException) {
                failure = e
            }
        }
        val uiState = viewModel.uiState
        while (true) {
            val value = uiState.value
            // Keeps the notice that was cleared at the start, sets only the exception message and
            // releases mutatingVisitorId.
            if (uiState.j(value, (value as RadarUiState).copy(error = failure?.message, mutatingVisitorId = null))) {
                break
            }
        }
        return B_2.a
    }
}
