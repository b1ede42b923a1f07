/*
 * Binds a View to a scope and delegates every CoroutineScope2Source member to the given source.
 * collectAndAttach runs a SessionLauncher, built from the request, this collector and activeJob,
 * as the body of a new coroutineScope.
 */
package unnamed

import android.view.View
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.coroutineScope

class ViewBoundCollector(
    val view: View,
    val scope: CoroutineScope2,
    val source: CoroutineScope2Source
) : CoroutineScope2Source by source {
    /**
     * Every SessionLauncher from this collector receives this same reference.
     */
    val activeJob = AtomicReference<Any?>(null)

    // Runs the session in its own scope; this call never returns normally.
    suspend fun collectAndAttach(block: SessionRequest): Nothing =
        coroutineScope(
            SessionLauncher(
                SessionInitializer(block, 4, this),
                activeJob,
                SessionBlock(this, null, 3),
                null,
                12
            )
        )
}
