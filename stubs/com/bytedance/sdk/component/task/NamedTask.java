// Stand-in for the Pangle SDK's named task: a Runnable with a name for its thread.
package com.bytedance.sdk.component.task;

public abstract class NamedTask implements Runnable {
    private final String name;

    public NamedTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
