/*
 * A two-argument suspend lambda that receives a Q_2 command through create and acts on its ordinal
 * against the shared g. Label d records progress: 0 means not yet started, and 1 means it is
 * suspended inside the collect of f.
 */
package p4

class SharingCommandBlock(
    @JvmField val f: f_2,
    shared: H_2,
    @JvmField val h: Any?,
    completion: S3.d_2?
) : U3.i_2(2, completion), b4.e_2 {
    @JvmField var d: Int = 0
    @JvmField var e: Any? = null
    @JvmField val g: q4.b_2 = shared as q4.b_2

    override fun create(value: Any?, completion: S3.d_2): S3.d_2 {
        val g = this.g
        // Each invoke runs on a fresh copy that carries the argument in e, so label state is never
        // shared between calls.
        val copy = SharingCommandBlock(f, g as H_2, h, completion)
        copy.e = value
        return copy
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as S3.d_2) as SharingCommandBlock).invokeSuspend(O3.B_2.a)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = T3.a_2.COROUTINE_SUSPENDED
        val label = this.d
        if (label != 0) {
            // Label 1 is the only state that can be resumed; after the result is checked, the
            // block just finishes.
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            O3.a_2.e(result)
        } else {
            O3.a_2.e(result)
            // e must hold a Q_2 here, or this cast throws.
            val ordinal = (this.e as Q_2).ordinal
            val g = this.g
            // 0 collects f into g, 1 does nothing, 2 either calls d() or emits h.
            when (ordinal) {
                0 -> {
                    this.d = 1
                    if (f.b(g as g_2, this) === suspended) {
                        return suspended
                    }
                }
                1 -> {}
                2 -> {
                    val noValue: A1.t_2 = q_2.b
                    val h = this.h
                    // An identity check against the q_2.b marker tells "no value" apart from any
                    // real h, including null.
                    if (h === noValue) {
                        (g as H_2).d()
                    } else {
                        (g as H_2).e(h)
                    }
                }
                else -> throw N2.e_2()
            }
        }
        // Reached after a collect that did not suspend, after a resume from label 1, and after
        // ordinals 1 and 2.
        return O3.B_2.a
    }
}
