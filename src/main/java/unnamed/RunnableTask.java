package unnamed;

/**
 * Task that runs a wrapped {@link Runnable}.
 */
public final class RunnableTask extends SchedulerTask {
    
    public final Runnable runnable;
    /**
     * Create new runnable task
     * @param runnable task runnable function
     * @param tick time value passed to the base task
     * @param synchronised true if this task is blocking
     */
    public RunnableTask(Runnable runnable, long tick, boolean synchronised) {
        super(tick, synchronised);
        this.runnable = runnable;
    }

    @Override
    public void run()
    {
        // Runs on the calling thread. Exceptions reach the caller.
        runnable.run();
    }

    @Override
    public String toString()
    {
        // Produces, for example, "Task[Foo@<identity>, 123, Blocking]", where the time and flag
        // come from the base task.
        return "Task[" + runnable.getClass().getSimpleName() + '@' + Bytes.hexIdentity(runnable) + ", " + submissionTime + ", " + (blocking ? "Blocking" : "Non-blocking") + ']';
    }

}
