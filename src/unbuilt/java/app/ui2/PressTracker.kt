package app.ui2

/** Suspending press handler: tracks the press through the owner's source while the owner is enabled. */
class PressTracker(
    val owner: TrackingOwner,
    val kind: Int
) {
    private lateinit var current: w.Y_2
    private var delta = 0L

    suspend fun invoke(current: w.Y_2, delta: k0.c_2) {
        val obj = this
        // The arguments are kept in fields so that runTracking can still read them after
        // suspending.
        obj.current = current
        obj.delta = delta.a
        return obj.runTracking()
    }

    suspend fun runTracking() {
        val obj = this
        // With the owner disabled or without a source, nothing is tracked and the call returns at
        // once.
        if (owner.enabled) {
            obj.owner.source?.let { source ->
                m4.y_2.d(PressTracking(obj.current, obj.delta, source, obj.owner, null))
            }
        }
    }
}
