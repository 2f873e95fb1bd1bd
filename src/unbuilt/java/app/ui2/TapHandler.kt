package app.ui2

/**
 * Kind 0 runs the owner's optional long-click callback;
 * any other kind runs its click callback while the owner is enabled.
 */
class TapHandler(
    val owner: DismissOwner,
    val kind: Int
) : (k0.c_2) -> Unit {
    override fun invoke(position: k0.c_2) {
        when (kind) {
            0 -> {
                // A null long-click callback makes this a no-op. Long clicks are not gated on
                // enabled.
                val cb = owner.onLongClick
                cb?.invoke()
            }
            else -> {
                // Clicks are dropped while the owner is disabled.
                if (owner.enabled) {
                    owner.onClick.invoke()
                }
            }
        }
    }
}
