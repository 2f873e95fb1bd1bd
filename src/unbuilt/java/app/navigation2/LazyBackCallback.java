/*
 * Reads the stored action from the state holder on every b() call. The value current at that
 * moment runs, not one captured at construction.
 */
package app.navigation2;

import S.X_2;

import b4.a_2;

import c.v_2;

public final class LazyBackCallback extends v_2 {

    public final X_2 provider;

    public LazyBackCallback(X_2 booleanState, boolean enabled) {
        super(enabled);
        this.provider = booleanState;
    }

    // Runs whichever callback the state currently holds.
    @Override
    public final void b() {
        ((a_2) this.provider.getValue()).a();
    }
}
