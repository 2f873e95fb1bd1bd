package app.settings

/** Forwards a changed value under [key]; kinds 0 and 1 carry Boolean values, others String. */
internal class PreferenceChangeHandler(
    private val onUpdate: (key: String, value: Any?) -> Unit,
    private val key: String,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // A value of the wrong type, or null, throws at the cast instead of reaching onUpdate.
        when (kind) {
            0 -> { onUpdate(key, value as Boolean) }
            1 -> { onUpdate(key, value as Boolean) }
            else -> { onUpdate(key, value as String) }
        }
    }
}
