/*
 * Callable that carries every input of the settings screen, the SettingsUiState plus fifteen
 * callbacks, and on each call forwards them with the composer to AgentComposables.SettingsContent.
 * Three int flag words ride along: the first two go through S.d_2.V before forwarding, and the
 * third is passed unchanged.
 */
package app.settings;

import app.mapper.AgentComposables;

public final class SettingsScreenContent implements b4.e_2 {
    public final b4.e_2 $onClear;
    public final b4.a_2 $onDismiss;
    public final b4.c_2 $onEmail;
    public final b4.a_2 $onKey;
    public final b4.e_2 $onSave;
    public final b4.a_2 $onToggle;
    public final int $$changed;
    public final int $$changed1;
    public final int $$default;
    public final b4.c_2 onCancel;
    public final b4.a_2 onCheck;
    public final b4.c_2 onRetry;
    public final b4.c_2 onSelect;
    public final b4.c_2 onSignOut;
    public final b4.c_2 onUrl;
    public final SettingsUiState state;
    public final b4.e_2 $onSubmit;
    public final b4.a_2 $onClose;
    public final b4.c_2 $onChange;

    /**
     * Flag words map by position, not by name: firstFlags goes to $$default, secondFlags to
     * $$changed and thirdFlags to $$changed1.
     */
    public SettingsScreenContent(SettingsUiState state, b4.c_2 onRetry, b4.a_2 onDismiss, b4.c_2 onEmail, b4.c_2 onUrl, b4.a_2 onToggle, b4.a_2 onCheck, b4.c_2 onSignOut, b4.e_2 onSave, b4.e_2 onClear, b4.e_2 onSubmit, b4.c_2 onSelect, b4.c_2 onCancel, b4.a_2 onClose, b4.a_2 onKey, b4.c_2 onChange, int firstFlags, int secondFlags, int thirdFlags) {
        this.state = state;
        this.onRetry = onRetry;
        this.$onDismiss = onDismiss;
        this.$onEmail = onEmail;
        this.onUrl = onUrl;
        this.$onToggle = onToggle;
        this.onCheck = onCheck;
        this.onSignOut = onSignOut;
        this.$onSave = onSave;
        this.$onClear = onClear;
        this.$onSubmit = onSubmit;
        this.onSelect = onSelect;
        this.onCancel = onCancel;
        this.$onClose = onClose;
        this.$onKey = onKey;
        this.$onChange = onChange;
        this.$$default = firstFlags;
        this.$$changed = secondFlags;
        this.$$changed1 = thirdFlags;
    }

    @Override
    public final Object invoke(Object obj, Object changed) {
        S.p composer = (S.p) obj;
        ((Integer) changed).getClass();
        // Bit 1 is ORed into the first word before conversion, so a firstFlags of 4 becomes 5
        // ahead of S.d_2.V; the second word gets no extra bit.
        int flags = S.d_2.V(this.$$default | 1);
        int flags1 = S.d_2.V(this.$$changed);
        // Argument order must match the constructor's, since every callback here is one of three
        // shared types and a swapped pair would still compile.
        AgentComposables.SettingsContent(this.state, this.onRetry, this.$onDismiss, this.$onEmail, this.onUrl, this.$onToggle, this.onCheck, this.onSignOut, this.$onSave, this.$onClear, this.$onSubmit, this.onSelect, this.onCancel, this.$onClose, this.$onKey, this.$onChange, composer, flags, flags1, this.$$changed1);
        return O3.B_2.a;
    }
}
