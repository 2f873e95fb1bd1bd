/*
 * Suspending coroutine body that asks the view model's repository to check for updates.
 */
package app.update.ui

import kotlinx.coroutines.CoroutineScope

public class CheckUpdateCoroutine(public val viewModel: UpdateViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.appUpdateRepository.checkForUpdates(12)
    }
}
