package p4

// Continuation state for q_2.k; the sign bit of h marks a resumed call.
class C_2(completion: S3.d_2?) : U3.c_2(completion) {
    @JvmField var d: b4.e_2? = null
    @JvmField var e: kotlin.jvm.internal.w_2? = null
    @JvmField var f: E.i0_2? = null
    @JvmField var g: Any? = null
    @JvmField var h: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        // The result is saved in g before q_2.k is re-entered with this frame.
        g = result
        h = h or Int.MIN_VALUE
        return q_2.k(null, null, this)
    }
}
