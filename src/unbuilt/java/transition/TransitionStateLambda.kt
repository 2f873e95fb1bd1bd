/*
 * Packs four enter/exit functions into one class, selected by caseIndex. Cases 0 and 2 take a
 * Transition and return a transition for the PreEnter-to-Visible or Visible-to-PostExit change.
 * Cases 1 and 3 take an EnterExitState and map it to a float.
 */
package transition

import animation.Transition
import kotlin.jvm.internal.Lambda

internal class TransitionStateLambda(private val enterState: EnterTransitionHolder,
                                     private val exitState: ExitTransitionHolder,
                                     private val caseIndex: Int) : Lambda<Any>(1), Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        // Any index other than 0, 1 or 2 falls to the last branch.
        when (caseIndex) {
            0 -> {
                val anim = p1 as Transition<EnterExitState>
                return if (anim.isTransitioningBetween(EnterExitState.PreEnter, EnterExitState.Visible)) {
                    // Entering uses the enter holder's transition value and exiting uses the exit
                    // holder's; a missing value or any other pair falls back to the default.
                    enterState.info.transitionValue?.value ?: TransitionDefaults.DefaultTransition
                } else if (anim.isTransitioningBetween(EnterExitState.Visible, EnterExitState.PostExit)) {
                    exitState.info.transitionValue?.value ?: TransitionDefaults.DefaultTransition
                } else {
                    TransitionDefaults.DefaultTransition
                }
            }
            1 -> {
                return when (p1 as EnterExitState) {
                    // With an enter transition set, PreEnter gives 0 against Visible's 1; without
                    // one it gives 1. PostExit does the same with the exit holder.
                    EnterExitState.PreEnter -> if (enterState.info.transitionValue == null) 1f else 0f
                    EnterExitState.Visible -> 1f
                    EnterExitState.PostExit -> if (exitState.info.transitionValue == null) 1f else 0f
                }
            }
            // Every state pair yields the default transition here.
            2 -> {
                val anim = p1 as Transition<EnterExitState>

                return if (anim.isTransitioningBetween(EnterExitState.PreEnter, EnterExitState.Visible)) {
                    TransitionDefaults.DefaultTransition
                } else if (anim.isTransitioningBetween(EnterExitState.Visible, EnterExitState.PostExit)) {
                    exitState.info
                    TransitionDefaults.DefaultTransition
                } else {
                    TransitionDefaults.DefaultTransition
                }
            }
            else -> {
                return when (p1 as EnterExitState) {
                    EnterExitState.PreEnter, EnterExitState.Visible -> 1f
                    EnterExitState.PostExit -> {
                        exitState.info
                        1f
                    }
                }
            }
        }
    }
}
