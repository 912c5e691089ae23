/*
 * Runs doInBackground once, on a new thread that start creates, and moves status from PENDING to
 * RUNNING to FINISHED. cancel sets a flag, which is checked only before the work begins, and it
 * can also interrupt the thread. To stop part way through, subclasses must check isCancelled
 * themselves. Any Throwable from the work is logged and not rethrown.
 */
package net.jallarel.quavavel.android.task;

import net.jallarel.quavavel.android.diag.Logger;

/**
 * 在后台线程执行一次的任务，可查询状态、可取消
 */
public abstract class BaseTask implements Runnable {

    private volatile TaskStatus status = TaskStatus.PENDING;

    private volatile boolean cancelled = false;

    private Thread thread;

    public TaskStatus getStatus() {
        return status;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 取消后结果不再回调
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
        // Returns true unless the work has already finished, so cancelling a pending or running
        // task reports true.
        return status != TaskStatus.FINISHED;
    }

    /**
     * Synchronized and guarded by the PENDING check, so repeated calls start only one thread;
     * later calls just return this.
     */
    public synchronized BaseTask start() {
        if (status == TaskStatus.PENDING) {
            status = TaskStatus.RUNNING;
            thread = new Thread(this);
            thread.start();
        }
        return this;
    }

    @Override
    public final void run() {
        try {
            if (!cancelled) {
                doInBackground();
            }
        } catch (Throwable t) {
            Logger.e(t);
        } finally {
            // Set in finally, so status reaches FINISHED even when the work throws or cancellation
            // skipped it.
            status = TaskStatus.FINISHED;
        }
    }

    protected abstract void doInBackground();
}
