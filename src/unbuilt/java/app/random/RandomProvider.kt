/*
 * Supplies a java.util.Random per thread, created lazily on first use.
 */
package app.random

import java.util.Random

class RandomProvider : RandomSource() {

    private val threadLocalRandom: ThreadLocal<Random> = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override fun random(): Random = threadLocalRandom.get()
}
