// Stand-in for the Pangle SDK's task executor: runs each task on a background thread of the given priority.
package com.bytedance.sdk.component.task;

public class TaskExecutor {
    public static void execute(NamedTask task, int priority) {
        Thread thread = new Thread(task, task.getName());
        thread.setPriority(priority);
        thread.start();
    }
}
