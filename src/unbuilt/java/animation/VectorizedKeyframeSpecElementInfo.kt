/*
 * Pairs a keyframe's vector value with its easing and compares on both fields, while the hash and
 * text form also include an arc mode fixed at 0.
 */
package animation

internal class VectorizedKeyframeSpecElementInfo<V : VectorValue>(
    val vectorValue: V,
    val easing: Easing
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is VectorizedKeyframeSpecElementInfo<*>) {
            if (vectorValue == other.vectorValue && easing == other.easing) return true
        }
        return false
    }

    // The arc mode is always the default one (value 0)
    override fun hashCode(): Int {
        // Yields (vectorValue*31 + easing)*31 + 0.
        var result = vectorValue.hashCode() * 31
        result = (easing.hashCode() + result) * 31
        return 0.hashCode() + result
    }

    override fun toString(): String =
        "VectorizedKeyframeSpecElementInfo(vectorValue=$vectorValue, easing=$easing, arcMode=ArcMode(value=0))"
}
