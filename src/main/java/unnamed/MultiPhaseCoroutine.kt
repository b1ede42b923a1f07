/*
 * Implements four suspend lambda bodies in one state-machine class: caseIndex chooses the body and
 * label records where that body last suspended. The constructors store captured values in the
 * fields first to fifth; create copies them into a fresh instance for each run and stores the
 * scope argument in receiver or third, and invoke calls create and then invokeSuspend. Body 0
 * launches an ItemTask for each item from a source; bodies 1 and 2 run a block under a holder's
 * mutex after registering a mutator or mutation; body 3 runs a LoopBlock while mirroring a scale
 * value, then detaches an observer. Between suspensions the same fields hold saved locals, so
 * their meaning depends on caseIndex and label.
 */
package unnamed

import android.view.View
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Four coroutine bodies share this class; [caseIndex] picks the one to run.
class MultiPhaseCoroutine : SuspendLambda, BinaryFunction {
    /**
     * Reused slot: the scope for bodies 0 and 3 at the start, later the saved block, holder or
     * scale job, depending on caseIndex and label.
     */
    var receiver: Any? = null
    /**
     * 0 before the first run; 1 and 2 name the suspension points a resumed call continues from;
     * any other value is rejected with an illegal-state failure.
     */
    var label = 0
    /**
     * The wide constructors fix 0 and 3; the generic constructor takes any index, and both create
     * and invokeSuspend treat every value other than 0, 1 and 2 as body 3.
     */
    val caseIndex: Int
    /**
     * first, second and third change during a run to hold saved locals, while fourth and fifth
     * stay fixed as captured values.
     */
    var second: Any? = null
    var third: Any? = null
    /**
     * Assigned once in each constructor and read as captured values by create and invokeSuspend.
     */
    val fourth: Any?
    val fifth: Any?
    var first: Any? = null

    /**
     * Body 3: the five captured values go into first to fifth, and create later puts the scope
     * into receiver.
     */
    constructor(holder: ValueHolder, runner: LoopRunner, host: LifecycleHost, observer: HostObserver, view: View, completion: Continuation<*>?) :
        super(2, completion) {
        caseIndex = 3
        first = holder
        second = runner
        third = host
        fourth = observer
        fifth = view
    }

    /**
     * Body 0: first is left free for the cursor saved across suspension, and create puts the scope
     * into receiver.
     */
    constructor(source: ItemSource, iterator: ItemIterator, holder: ItemHolder, otherHolder: ItemHolder, completion: Continuation<*>?) :
        super(2, completion) {
        caseIndex = 0
        second = source
        third = iterator
        fourth = holder
        fifth = otherHolder
    }

    /**
     * Bodies 1 and 2: only the owner and the block are captured; third is left free for the scope
     * create supplies.
     */
    constructor(owner: Any?, block: SuspendBlock, completion: Continuation<*>?, index: Int) : super(2, completion) {
        caseIndex = index
        fourth = owner
        fifth = block
    }

    /**
     * Builds a fresh instance with the same captured values so this template can be started many
     * times; the value passed in becomes that run's scope.
     */
    override fun create(completion: Continuation<*>?, value: Any?): Continuation<*> {
        if (caseIndex == 0) {
            return MultiPhaseCoroutine(second as ItemSource, third as ItemIterator, fourth as ItemHolder, fifth as ItemHolder, completion).also { it.receiver = value }
        } else if (caseIndex == 1) {
            return MultiPhaseCoroutine(fourth as SessionHolder, fifth as SuspendBlock, completion, 1).also { it.third = value }
        } else if (caseIndex == 2) {
            return MultiPhaseCoroutine(fourth as MutationHolder, fifth as SuspendBlock, completion, 2).also { it.third = value }
        } else {
            return MultiPhaseCoroutine(first as ValueHolder, second as LoopRunner, third as LifecycleHost, fourth as HostObserver, fifth as View, completion).also { it.receiver = value }
        }
    }

    /**
     * Entry point for a two-argument call (scope, completion): each call gets its own state
     * machine, started at label 0 with Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as TaskScope
        val completion = p2 as Continuation<*>
        return (create(completion, scope) as MultiPhaseCoroutine).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        if (caseIndex == 0) {
            val source = second as ItemSource
            var cursor: ItemCursor
            var scope: TaskScope
            var hasNextResult: Any? = null
            var run: Boolean
            // Label 1 means resuming after cursor.hasNext suspended; the result is its Boolean
            // answer.
            if (label != 0) {
                if (label != 1) {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                cursor = first as ItemCursor
                scope = receiver as TaskScope
                ResultChecks.throwOnFailure(result)
                hasNextResult = result
                run = true
            } else {
                ResultChecks.throwOnFailure(result)
                scope = receiver as TaskScope
                cursor = source.iterator()
                run = false
            }
            while (true) {
                if (run) {
                    // false from hasNext ends the loop and the body returns Unit.
                    if (!(hasNextResult as Boolean)) break
                    val received = cursor.next()
                    // Prefer the newest item if one is already waiting.
                    val latest = ReceiveResults.valueOrNull(source.pollResult())
                    val item = latest ?: received
                    // Each item runs as its own child task of the scope, so the loop moves on
                    // without waiting for it to finish.
                    Coroutines.launch(scope, null, ItemTask(item, third as ItemIterator, fourth as ItemHolder, fifth as ItemHolder, null, 1), 3)
                    run = false
                    continue
                }
                // Scope and cursor go into fields before the call because, if hasNext suspends,
                // execution comes back through invokeSuspend with only the fields intact.
                receiver = scope
                first = cursor
                label = 1
                hasNextResult = cursor.hasNext(this)
                if (hasNextResult === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                run = true
            }
            return Unit
        } else if (caseIndex == 1) {
            var holder = fourth as SessionHolder
            val lock: Lock
            val mutator: DownloadJob
            val block: SuspendBlock?
            var value: Any? = null
            var failure: Throwable? = null
            if (label == 0) {
                ResultChecks.throwOnFailure(result)
                val scope = third as TaskScope
                // The scope must carry a Job; it is wrapped in a DownloadJob with Default priority
                // and passed to tryMutate before waiting for the lock.
                val job = scope.coroutineContext().get(ContextKeys.job)!! as TaskHandle
                mutator = DownloadJob(MutatePriority.Default, job)
                SessionHolder.tryMutate(holder, mutator)
                val mutex = holder.mutex
                block = fifth as SuspendBlock
                // Locals are stored in fields before the lock call so the label 1 branch can
                // restore them after a suspension.
                third = mutator
                first = mutex
                receiver = block
                second = holder
                label = 1
                // If lock returns without suspending, execution falls through to run the block
                // with label already set.
                if (mutex.lock(this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                lock = mutex
            } else if (label == 1) {
                holder = second as SessionHolder
                block = receiver as SuspendBlock
                lock = first as Lock
                mutator = third as DownloadJob
                ResultChecks.throwOnFailure(result)
            } else if (label == 2) {
                holder = receiver as SessionHolder
                lock = first as Lock
                mutator = third as DownloadJob
                block = null
                try {
                    ResultChecks.throwOnFailure(result)
                    value = result
                } catch (e: Throwable) {
                    failure = e
                }
            } else {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // block is null only when resuming after the block, so the block runs once per lock
            // acquisition.
            if (block != null) {
                try {
                    third = mutator
                    first = lock
                    receiver = holder
                    second = null
                    label = 2
                    value = block.invoke(this)
                } catch (e: Throwable) {
                    failure = e
                }
                // A suspended block resumes at label 2; a direct result or exception falls through
                // to cleanup.
                if (failure == null && value === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            // The mutator is cleared only while it is still current, and the lock is released on
            // both paths before any captured failure is rethrown.
            try {
                val current = holder.current
                // Clear the current mutator unless another one has already replaced it.
                while (!current.compareAndSet(mutator, null) && current.get() === mutator) {
                }
                if (failure != null) throw failure
            } catch (e: Throwable) {
                lock.unlock(null)
                throw e
            }
            lock.unlock(null)
            return value
        } else if (caseIndex == 2) {
            var holder = fourth as MutationHolder
            val lock: Lock
            val mutation: Mutation
            val block: SuspendBlock?
            var value: Any? = null
            var failure: Throwable? = null
            if (label == 0) {
                ResultChecks.throwOnFailure(result)
                val scope = third as TaskScope
                val job = scope.coroutineContext().get(ContextKeys.job)!! as TaskHandle
                // Unlike body 1, the mutation is installed here by a compare-and-set loop on
                // holder.current.
                mutation = Mutation(job)
                val current = holder.current
                outer@ while (true) {
                    val previous = current.get()
                    if (previous != null) {
                        val priority = Priority.Default
                        if (priority.compareTo(priority) < 0) {
                            throw CancellationException("Current mutation had a higher priority")
                        }
                    }
                    do {
                        // On a successful swap the previous mutation's job is cancelled with
                        // MutationInterruptedException; a failed swap retries while current still
                        // holds previous, otherwise the outer loop rereads it.
                        if (current.compareAndSet(previous, mutation)) {
                            if (previous != null) {
                                previous.job.cancel(MutationInterruptedException("Mutation interrupted"))
                            }
                            break@outer
                        }
                    } while (current.get() === previous)
                }
                // The mutex is taken only after the new mutation is registered and the previous
                // one cancelled.
                val mutex = holder.mutex
                block = fifth as SuspendBlock
                third = mutation
                first = mutex
                receiver = block
                second = holder
                label = 1
                if (mutex.lock(this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                lock = mutex
            } else if (label == 1) {
                holder = second as MutationHolder
                block = receiver as SuspendBlock
                lock = first as Lock
                mutation = third as Mutation
                ResultChecks.throwOnFailure(result)
            } else if (label == 2) {
                holder = receiver as MutationHolder
                lock = first as Lock
                mutation = third as Mutation
                block = null
                try {
                    ResultChecks.throwOnFailure(result)
                    value = result
                } catch (e: Throwable) {
                    failure = e
                }
            } else {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            if (block != null) {
                try {
                    third = mutation
                    first = lock
                    receiver = holder
                    second = null
                    label = 2
                    value = block.invoke(this)
                } catch (e: Throwable) {
                    failure = e
                }
                if (failure == null && value === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            // Same cleanup as body 1: clear the mutation only if it is still current, then release
            // the lock before rethrowing any failure.
            try {
                val current = holder.current
                // Clear the current mutation unless another one has already replaced it.
                while (!current.compareAndSet(mutation, null) && current.get() === mutation) {
                }
                if (failure != null) throw failure
            } catch (e: Throwable) {
                lock.unlock(null)
                throw e
            }
            lock.unlock(null)
            return value
        } else {
            val observer = fourth as HostObserver
            val host = third as LifecycleHost
            var scaleJob: TaskHandle? = null
            var failure: Throwable? = null
            if (label == 0) {
                ResultChecks.throwOnFailure(result)
                val scope = receiver as TaskScope
                try {
                    // A null consumer skips scale mirroring, and scaleJob stays null.
                    val consumer = (first as ValueHolder).value as ScaleConsumer?
                    if (consumer != null) {
                        val scaleFlow = ScaleFlows.forContext((fifth as View).context.applicationContext)
                        // The current value is applied at once; CollectTask then keeps the
                        // consumer updated while the loop runs.
                        val scale = (scaleFlow.value as Number).toFloat()
                        consumer.scaleState.setFloat(scale)
                        scaleJob = Coroutines.launch(scope, null, CollectTask(scaleFlow, consumer, null, 8), 3)
                    }
                    val runner = second as LoopRunner
                    receiver = scaleJob
                    label = 1
                    val block = LoopBlock(runner, null)
                    val clock = FrameClocks.from(context)
                    // Runs the loop in runner.dispatchContext; the body suspends until it ends and
                    // then resumes at label 1.
                    val outcome = Coroutines.withContext(runner.dispatchContext, ContextTask(runner, block, clock, null), this)
                    if (outcome === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                } catch (e: Throwable) {
                    // Failures are held rather than thrown so the collector is cancelled and the
                    // observer removed first.
                    failure = e
                }
            } else if (label == 1) {
                scaleJob = receiver as TaskHandle?
                try {
                    ResultChecks.throwOnFailure(result)
                } catch (e: Throwable) {
                    failure = e
                }
            } else {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // Reached on normal and failed completion alike: scale collection stops and the
            // observer is detached from the host's lifecycle.
            scaleJob?.cancel(null)
            host.lifecycle().removeObserver(observer)
            if (failure != null) throw failure
            return Unit
        }
    }
}
