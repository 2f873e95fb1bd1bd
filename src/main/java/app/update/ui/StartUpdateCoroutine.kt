/*
 * Suspending coroutine body that asks the view model's repository to start the update.
 */
package app.update.ui

import kotlinx.coroutines.CoroutineScope

public class StartUpdateCoroutine(public val viewModel: UpdateViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.appUpdateRepository.startUpdate()
    }
}
