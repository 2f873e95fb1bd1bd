package app.update.ui

import androidx.lifecycle.ViewModel
import app.update.data.AppUpdateRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import p4.K

@HiltViewModel
public class UpdateViewModel @Inject constructor(public val appUpdateRepository: AppUpdateRepository) : ViewModel() {
    /**
     * Read once from the repository's updateState when the view model is created.
     */
    public val uiState: K<*> = appUpdateRepository.updateState
}
