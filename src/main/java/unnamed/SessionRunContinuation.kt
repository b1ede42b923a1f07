/*
 * Claims the holder with a token tied to the caller's Job, then runs body on context under the
 * holder's mutex. Afterwards it clears current, but only while current is still this token.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

class SessionRunContinuation(
	private val session: SessionPool,
	private val releaserHolder: SessionHolder,
	private val body: suspend MutationReceiver.() -> Any?,
	private val context: MutationReceiver
) {
	suspend operator fun invoke(scope: CoroutineScope): Any? {
		// This throws if the scope's context has no Job.
		val releaser = scope.coroutineContext[Job]!!
		val token = SessionToken(session, releaser)
		SessionHolder.claim(releaserHolder, token)
		return releaserHolder.mutex.withLock {
			try {
				context.body()
			} finally {
				// Clear the current token only while it is still this one.
				while (
					!releaserHolder.current.compareAndSet(token, null) &&
					releaserHolder.current.get() === token
				) {
				}
			}
		}
	}
}
