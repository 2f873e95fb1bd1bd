/*
 * Conflates collections that share one reference. Each call publishes its state, cancels and
 * awaits the call it replaced, then runs the consumer. Finally it clears the reference unless a
 * newer call has taken it.
 */
package app.chat.filter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs [consumer] on the value mapped from the scope, after cancelling and awaiting any previous
 * run that shares [latestRef].
 */
class ConflatedCollector <T> (
	val mapper: (CoroutineScope) -> Any?,
	val latestRef: AtomicReference<ConflatedState?>,
	val consumer: suspend (T) -> Any?
) {

	suspend fun collect (scope: CoroutineScope): Any? {
		var latest = ConflatedState(
			scope.coroutineContext.job,
			mapper(scope)
		);

		val lowerLatest: ConflatedState?;
		while (true) {
			var existing = latestRef.get();
			if (latestRef.compareAndSet(existing, latest)) {
				lowerLatest = existing;
				break;
			} else {
				continue;
			}
		}

		if (lowerLatest != null) {
			// Joining ensures the replaced consumer has stopped before this one starts.
			lowerLatest.deferred.cancel(null);
			lowerLatest.deferred.join();
		}

		try {
			return consumer(latest.value as T);
		} finally {
			while (true) {
				// A newer call's state is left in place.
				if (latestRef.compareAndSet(latest, null)) {
					break;
				} else if (latestRef.get() == latest) {
					continue;
				} else {
					break;
				}
			}
		}
	}
}
