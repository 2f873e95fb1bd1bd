/*
 * Starts the radar's visitor feed by collecting the repository's visitorsFlow into a
 * RadarFlowCollector built with mode 0. label becomes 1 just before collection starts, so a
 * resumption only finishes the step, and the step completes once collection returns.
 */
package app.radar

import O3.B_2

import app.flow.G_2

class RadarLoadLambda(
    @JvmField val viewModel: RadarViewModel,
    continuation: S3.d_2?
) : U3.i_2(2, continuation), b4.e_2 {
    @JvmField var label = 0

    override fun create(value: Any?, continuation: S3.d_2): S3.d_2 {
        return RadarLoadLambda(viewModel, continuation)
    }

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        return (create(scope, continuation as S3.d_2) as RadarLoadLambda).invokeSuspend(B_2.a)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = T3.a_2.COROUTINE_SUSPENDED
        val label = this.label
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            O3.a_2.e(result)
        } else {
            O3.a_2.e(result)
            val viewModel = this.viewModel
            val visitorsFlow: G_2 = viewModel.radarRepository.visitorsFlow
            val collector = RadarFlowCollector(viewModel, 0)
            this.label = 1
            // When collection suspends, the marker is handed back and the work continues in the
            // label-1 branch.
            if (visitorsFlow.b(collector, this) === suspended) {
                return suspended
            }
        }
        return B_2.a
    }
}
