/*
 * Watches the environment monitor's state flow and hands its values to a RadarFlowCollector built
 * with mode 1. Collection is started once, with label set to 1 first, and the step then reports
 * itself suspended. A later resumption throws, because this collection is not expected to end
 * normally.
 */
package app.radar

import O3.B_2

import app.flow.K
import app.flow.Z_2

class RadarRefreshLambda(
    @JvmField val viewModel: RadarViewModel,
    continuation: S3.d_2?
) : U3.i_2(2, continuation), b4.e_2 {
    @JvmField var label = 0

    override fun create(value: Any?, continuation: S3.d_2): S3.d_2 {
        return RadarRefreshLambda(viewModel, continuation)
    }

    /**
     * Returns the suspended marker whatever invokeSuspend produced.
     */
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        (create(scope, continuation as S3.d_2) as RadarRefreshLambda).invokeSuspend(B_2.a)
        return T3.a_2.COROUTINE_SUSPENDED
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = T3.a_2.COROUTINE_SUSPENDED
        val label = this.label
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            O3.a_2.e(result)
            // Collecting a state flow never completes normally
            throw N2.e_2()
        }
        O3.a_2.e(result)
        val viewModel = this.viewModel
        val stateFlow: K = viewModel.environment.monitor.stateFlow
        val collector = RadarFlowCollector(viewModel, 1)
        this.label = 1
        (stateFlow.d as Z_2).b(collector, this)
        return suspended
    }
}
