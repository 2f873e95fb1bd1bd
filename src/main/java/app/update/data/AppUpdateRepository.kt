package app.update.data

import android.content.Context
import app.chat.model.OptionalUpdate
import app.chat.model.RequiredUpdate
import app.chat.model.UpdateStatus
import app.chat.ui.ApiClientFactory
import app.update.model.updateSourceOf
import app.update.model.LinkUpdateSource
import app.update.model.StoreUpdateSource
import app.util.openUri
import click.sendchat.agent.data.api.dto.toAppUpdateModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Asks the API whether a newer app version exists and publishes the answer as [updateState]
 * (null: no update to offer). [startUpdate] opens the store page or the link the server gave.
 */
@Singleton
class AppUpdateRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiFactory: ApiClientFactory,
) {
    private val mutableUpdateState = MutableStateFlow<UpdateStatus?>(null)
    val updateState: StateFlow<UpdateStatus?> = mutableUpdateState.asStateFlow()

    /**
     * Below the server's minimum version the update is required, below its latest it is optional.
     * A disabled check clears the state; a failed request leaves it as it was.
     */
    suspend fun checkForUpdates(versionCode: Int) {
        val info = try {
            apiFactory.getApiFromSettings().getAppUpdate().toAppUpdateModel()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            return
        }
        mutableUpdateState.value = when {
            !info.enabled -> null
            versionCode < info.minVersionCode -> RequiredUpdate(info.message, info.playUrl, info.latestVersionCode)
            versionCode < info.latestVersionCode -> OptionalUpdate(info.message, info.playUrl, info.latestVersionCode)
            else -> null
        }
    }

    /** Opens the current update's store page or link; the intent is the host's to handle. */
    fun startUpdate() {
        val playUrl = when (val status = updateState.value) {
            is OptionalUpdate -> status.playUrl
            is RequiredUpdate -> status.playUrl
            null -> return
        }
        val uri = when (val source = updateSourceOf(playUrl, context.packageName)) {
            is StoreUpdateSource -> source.uri
            is LinkUpdateSource -> source.uri
        }
        openUri(context, context.packageName, uri)
    }
}
