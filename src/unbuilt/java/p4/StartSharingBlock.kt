/*
 * A two-argument suspend lambda that starts collecting upstream f into the shared g, following the
 * strategy held in e. If e is S_2.a, it collects at once. If e is S_2.b, it first waits in q_2.k
 * on g.i() with a D_2 predicate. Any other e derives a distinct command stream that drives
 * SharingCommandBlock. Before each suspending call, the label is stored in d, so a resume lands in
 * the matching branch.
 */
package p4

class StartSharingBlock(
    @JvmField val e: W_2,
    @JvmField val f: f_2,
    shared: H_2,
    @JvmField val h: Any?,
    completion: S3.d_2?
) : U3.i_2(2, completion), b4.e_2 {
    @JvmField var d: Int = 0
    @JvmField val g: q4.b_2 = shared as q4.b_2

    override fun create(value: Any?, completion: S3.d_2): S3.d_2 {
        val g = this.g
        // Unlike SharingCommandBlock, the value passed to create is dropped; only the fixed fields are copied.
        return StartSharingBlock(e, f, g as H_2, h, completion)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as S3.d_2) as StartSharingBlock).invokeSuspend(O3.B_2.a)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = T3.a_2.COROUTINE_SUSPENDED
        val label = this.d
        val unit = O3.B_2.a
        val upstream = f
        val g = this.g
        // Labels: 1 and 3 collect upstream into g, 2 waits in q_2.k first, 4 runs the command flow.
        if (label != 0) {
            // Resumes from labels 1, 3 and 4 only check the result with O3.a_2.e and finish,
            // because each was the last step of its path.
            if (label == 1) {
                O3.a_2.e(result)
                return unit
            }
            if (label != 2) {
                if (label != 3) {
                    if (label != 4) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    O3.a_2.e(result)
                    return unit
                }
                O3.a_2.e(result)
                return unit
            }
            // A resume from label 2 means q_2.k has finished waiting, so control falls through to
            // the collect set up at label 3.
            O3.a_2.e(result)
        } else {
            O3.a_2.e(result)
            val first: T_2 = S_2.a
            val started = e
            // Strategies are matched by identity, not equals.
            if (started === first) {
                this.d = 1
                if (upstream.b(g as g_2, this) === suspended) {
                    return suspended
                }
                return unit
            }
            // Any e other than S_2.a or S_2.b builds a command flow from g.i() and runs SharingCommandBlock on it.
            if (started !== S_2.b) {
                // The command stream is built from U_2(e) with g.i() as its count, context S3.j.d,
                // buffer argument -2 and SUSPEND overflow.
                val count: q4.E_2 = g.i()
                val commands = U_2(started, null)
                z_2.a
                val context = S3.j.d
                val overflow = o4.a_2.SUSPEND
                val commandFlow = q4.n_2(commands, count, context, -2, overflow)
                val mapper = V_2(2, null)
                var distinct: f_2 = P.I_2(3, commandFlow, mapper)
                val keySelector: A2.c_2 = q_2.a
                // Unless the flow is already an X_2, it is wrapped in e_2 with the q_2.a key
                // selector.
                if (distinct !is X_2) {
                    distinct = e_2(keySelector, distinct)
                }
                if (distinct !is X_2) {
                    if (distinct is e_2 && distinct.e === keySelector) {
                        distinct = distinct
                    } else {
                        distinct = e_2(keySelector, distinct)
                    }
                }
                // A new SharingCommandBlock takes the same f, g and h; y_2 wraps it as the action
                // applied to each command from distinct.
                val action = SharingCommandBlock(upstream, g as H_2, h, null)
                // The label is set to 4 before collecting, so a resume returns unit straight away.
                this.d = 4
                val latest = y_2(action as b4.e_2, null as S3.d_2?)
                var outcome: Any? = q_2.f(q4.n_2(latest, distinct, context, -2, overflow), 0).b(q4.y_2.d, this)
                // Any result other than COROUTINE_SUSPENDED becomes unit, so only a real
                // suspension is passed back to the caller.
                if (outcome !== suspended) {
                    outcome = unit
                }
                if ((if (outcome !== suspended) unit else outcome) === suspended) {
                    return suspended
                }
                return unit
            }
            // This is the S_2.b path: it suspends in q_2.k under label 2 until D_2 accepts a value
            // from g.i().
            val count: q4.E_2 = g.i()
            val predicate = D_2(2, null)
            this.d = 2
            if (q_2.k(count, predicate, this) === suspended) {
                return suspended
            }
        }
        // This point is shared by the S_2.b path, both after an immediate return from q_2.k and
        // after a resume from label 2.
        this.d = 3
        if (upstream.b(g as g_2, this) !== suspended) {
            return unit
        }
        return suspended
    }
}
