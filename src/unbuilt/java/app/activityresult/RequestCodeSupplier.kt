package app.activityresult

import app.random.RandomHolder
import kotlin.jvm.functions.Function0

class RequestCodeSupplier : Function0<Int> {
    /**
     * Range is 0x10000 to Int.MAX_VALUE inclusive: the largest draw, MAX_VALUE - 0x10000, plus
     * 0x10000 is exactly MAX_VALUE.
     */
    override fun invoke(): Int {
        // Random request code starting at 0x10000, above the 16-bit range
        return RandomHolder.shared.nextInt(Int.MAX_VALUE - 0x10000 + 1) + 0x10000
    }

    companion object {
        @JvmField
        val instance = RequestCodeSupplier()
    }
}
