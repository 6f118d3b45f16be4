package unnamed

/**
 * Told when a task has finished: a result code and the task's result (for DeleteChaptersTask the
 * series with the chapters left, or null when none is left).
 */
interface TaskListener {
    /**
     * data may be null, and its type depends on which task reports.
     */
    fun onTaskComplete(code: Int, data: Any?)
}
