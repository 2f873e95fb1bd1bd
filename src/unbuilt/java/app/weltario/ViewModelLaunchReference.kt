package app.weltario

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

private class ViewModelLaunchReference(
    private val receiver: SettingsReceiver,
) : (Long?, String, String, String) -> Unit {

    /**
     * Starts launchInbox with the four arguments in a new coroutine on the receiver's
     * viewModelScope, so invoke returns before that call finishes.
     */
    override fun invoke(conversationId: Long?, country: String, city: String, ddof: String) {
        receiver.viewModelScope.launch {
            receiver.launchInbox(conversationId, country, city, ddof)
        }
    }
}
