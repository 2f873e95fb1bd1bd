package p4

// Continuation state for q_2.j; the sign bit of g marks a resumed call.
class B_2(completion: S3.d_2?) : U3.c_2(completion) {
    @JvmField var d: kotlin.jvm.internal.w_2? = null
    @JvmField var e: A2.s_2? = null
    @JvmField var f: Any? = null
    @JvmField var g: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        // The result is saved in f before q_2.j is re-entered with this frame.
        f = result
        g = g or Int.MIN_VALUE
        return q_2.j(null, this)
    }
}
