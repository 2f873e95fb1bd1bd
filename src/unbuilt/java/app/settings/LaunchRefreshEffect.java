/*
 * Suspend block holding a SettingsViewModel; each run starts a RefreshSettingsAction for that view
 * model and returns at once. create rebuilds the block with the same view model and a new
 * continuation, and invoke chains create with invokeSuspend.
 */
package app.settings;

import androidx.lifecycle.U_2;

public final class LaunchRefreshEffect extends U3.i_2 implements b4.e_2 {
    public final SettingsViewModel $viewModel;

    public LaunchRefreshEffect(SettingsViewModel settingsViewModel, S3.d_2 continuation) {
        super(2, continuation);
        this.$viewModel = settingsViewModel;
    }

    @Override
    public final S3.d_2 create(Object obj, S3.d_2 continuation) {
        return new LaunchRefreshEffect(this.$viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((LaunchRefreshEffect) create((m4.w_2) obj, (S3.d_2) continuation)).invokeSuspend(O3.B_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O3.a_2.e(obj);
        SettingsViewModel settingsViewModel = this.$viewModel;
        // The refresh is launched through m4.y_2.p on the object U_2.i returns for the view model,
        // so this block does not wait for it and its result never comes back here.
        m4.y_2.p(U_2.i(settingsViewModel), null, null, new RefreshSettingsAction(settingsViewModel, null), 3);
        return O3.B_2.a;
    }
}
