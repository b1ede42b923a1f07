/*
 * Launches the block once through the scope in immediate mode, waiting on the owner's delay policy
 * before and aborting it after whenever awaitReady returns false.
 */
package unnamed

class RetryingLaunchCoroutine(
    val restartHook: RetryOwner,
    val block: Transformer,
    val initialSide: Int
) : suspend (RetryScope) -> Any? {

    override suspend fun invoke(idleGate: RetryScope): Any? {
        val side = StartMode.IMMEDIATE
        if (!idleGate.awaitReady()) {
            restartHook.delayPolicy().delegate.wait()
        }
        val result = idleGate.launch(side, RetryBlock(null, block, initialSide))
        if (!idleGate.awaitReady()) {
            restartHook.delayPolicy().abort()
        }
        // The launch result is returned even after an abort.
        return result
    }
}
