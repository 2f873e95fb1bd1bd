package p4

class BufferSlotHandle(
    @JvmField val d: O_2,
    @JvmField val e: Long,
    @JvmField val f: Any?,
    @JvmField val g: m4.i_2
) : m4.G_2 {

    // Clears this handle's slot in d, if it still holds it.
    override fun a() {
        val d = this.d
        synchronized(d) {
            // Positions below d.p() are already past, so nothing is cleared.
            if (this.e >= d.p()) {
                val k = d.k!!
                val e = this.e
                // Slot is e masked by size minus one, for example e 10, size 8 gives slot 2.
                if (k[e.toInt() and (k.size - 1)] !== this) {
                    return
                }
                q_2.e(k, e, q_2.b)
                d.k()
                return
            }
        }
    }
}
