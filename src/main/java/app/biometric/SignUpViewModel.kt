/*
 * Holds the sign-up form as one immutable SignUpUiState in a StateFlow. Each field handler copies
 * in the new text and drops that field's error plus the general error. A settings collector
 * started at construction keeps apiBaseUrl current. submit snapshots the state and hands it to
 * SignUpSubmitJob on the view model scope.
 */
package app.biometric

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthRepository
import app.chat.model.FieldKey
import app.chat.model.SignUpInput
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject
import session.SettingsStore

@HiltViewModel
public class SignUpViewModel @Inject constructor(
    internal val authRepository: AuthRepository,
    internal val settingsStore: SettingsStore,
) : ViewModel() {

    /**
     * Internal, so the job classes in this package can update it, while observers get only the
     * read-only uiState.
     */
    internal val _uiState: MutableStateFlow<SignUpUiState> = MutableStateFlow(SignUpUiState())

    public val uiState: StateFlow<SignUpUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch { SettingsCollectJob(this@SignUpViewModel)(this) }
    }

    public fun onName(name: String) {
        _uiState.update { it.copy(name = name, fieldErrors = it.fieldErrors - FieldKey.Name, error = null) }
    }

    public fun onEmail(email: String) {
        _uiState.update { it.copy(email = email, fieldErrors = it.fieldErrors - FieldKey.Email, error = null) }
    }

    /**
     * Changing the password clears the confirmation's error as well as its own.
     */
    public fun onPassword(password: String) {
        _uiState.update {
            it.copy(
                password = password,
                fieldErrors = it.fieldErrors - FieldKey.Password - FieldKey.PasswordConfirmation,
                error = null,
            )
        }
    }

    public fun onPasswordConfirmation(confirmation: String) {
        _uiState.update {
            it.copy(
                passwordConfirmation = confirmation,
                fieldErrors = it.fieldErrors - FieldKey.PasswordConfirmation,
                error = null,
            )
        }
    }

    public fun onWorkspaceName(workspaceName: String) {
        _uiState.update {
            it.copy(workspaceName = workspaceName, fieldErrors = it.fieldErrors - FieldKey.WorkspaceName, error = null)
        }
    }

    public fun submit() {
        // The snapshot is taken now, so edits made while the request runs don't change what is
        // sent or which apiBaseUrl is used.
        val state = _uiState.value
        val input = SignUpInput(state.name, state.email, state.password, state.passwordConfirmation, state.workspaceName)
        viewModelScope.launch { SignUpSubmitJob(this@SignUpViewModel, input, state)(this) }
    }
}
