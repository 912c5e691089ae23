/*
 * Lifecycle states of a BaseTask; its code only moves forward from PENDING through RUNNING to
 * FINISHED.
 */
package net.jallarel.quavavel.android.task;

/**
 * 任务状态
 */
public enum TaskStatus {
    PENDING,
    RUNNING,
    FINISHED
}
