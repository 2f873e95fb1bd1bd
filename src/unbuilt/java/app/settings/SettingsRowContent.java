/*
 * Captures a title, enabled flag, change callback, item and bit mask at construction, then on each
 * invoke passes them with the first argument to AgentComposables.ToneDropdown.
 */
package app.settings;

import app.mapper.AgentComposables;

public final class SettingsRowContent implements b4.e_2 {
    public final String $title;
    /**
     * Bit mask set at construction and reused on every invoke in place of the per-call value.
     */
    public final int $$changed;
    public final boolean $enabled;
    public final e0.p $item;
    public final b4.c_2 $onChange;

    public SettingsRowContent(String title, boolean enabled, b4.c_2 onChange, e0.p item, int i) {
        this.$title = title;
        this.$enabled = enabled;
        this.$$changed = i;
        this.$onChange = onChange;
        this.$item = item;
    }

    @Override
    public final Object invoke(Object obj, Object changed) {
        // A first argument that is not an S.p throws ClassCastException here.
        S.p composer = (S.p) obj;
        ((Integer) changed).getClass();
        // Flags come from the captured $$changed with bit 1 set, not from the changed passed to
        // invoke.
        int flags = S.d_2.V(this.$$changed | 1);
        AgentComposables.ToneDropdown(this.$title, this.$enabled, this.$onChange, this.$item, composer, flags);
        // The same constant is returned on every call.
        return O3.B_2.a;
    }
}
