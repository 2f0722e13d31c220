/*
 * Holds three task counts in an immutable value, with equality, hashing and text built from all
 * three fields.
 */
package app.todo.dao;

public final class TaskSummary {
    public final int totalTasks;
    public final int completedTasks;
    public final int overdueTasks;

    public TaskSummary(int totalTasks, int completedTasks, int overdueTasks) {
        this.totalTasks = totalTasks;
        this.completedTasks = completedTasks;
        this.overdueTasks = overdueTasks;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaskSummary)) {
            return false;
        }
        TaskSummary taskSummary = (TaskSummary) obj;
        // Equal only when all three counts match. Any instance that is not a TaskSummary,
        // including null, is unequal.
        return this.totalTasks == taskSummary.totalTasks && this.completedTasks == taskSummary.completedTasks && this.overdueTasks == taskSummary.overdueTasks;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so the hash is (total * 31 + completed) * 31
        // + overdue. For example, 10, 4 and 2 give (310 + 4) * 31 + 2 = 9736.
        return Integer.hashCode(this.overdueTasks) + (Integer.hashCode(this.totalTasks) * 31 + this.completedTasks) * 31;
    }

    @Override
    public final String toString() {
        // For example, 10, 4 and 2 print as TaskSummary(totalTasks=10, completedTasks=4,
        // overdueTasks=2).
        return new StringBuilder("TaskSummary(totalTasks=").append(this.totalTasks)
                .append(", completedTasks=").append(this.completedTasks)
                .append(", overdueTasks=").append(this.overdueTasks).append(")").toString();
    }
}
