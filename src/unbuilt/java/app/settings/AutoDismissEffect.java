/*
 * Suspend block that checks the settings state held by $saveProfile and calls $onToggle when that
 * state reports loggedOut. create rebuilds the block around a new continuation with the same two
 * captured values, and invoke runs create and then invokeSuspend in one step.
 */
package app.settings;

import S.X_2;

public final class AutoDismissEffect extends U3.i_2 implements b4.e_2 {
    public final b4.a_2 $onToggle;
    public final X_2 $saveProfile;

    public AutoDismissEffect(b4.a_2 onToggle, X_2 saveProfile, S3.d_2 continuation) {
        super(2, continuation);
        this.$onToggle = onToggle;
        this.$saveProfile = saveProfile;
    }

    @Override
    public final S3.d_2 create(Object obj, S3.d_2 continuation) {
        return new AutoDismissEffect(this.$onToggle, this.$saveProfile, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((AutoDismissEffect) create((m4.w_2) obj, (S3.d_2) continuation)).invokeSuspend(O3.B_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O3.a_2.e(obj);
        // The value is read once per run, so a later switch to loggedOut is not acted on until the
        // block runs again.
        if (((SettingsUiState) this.$saveProfile.getValue()).loggedOut) {
            this.$onToggle.a();
        }
        return O3.B_2.a;
    }
}
