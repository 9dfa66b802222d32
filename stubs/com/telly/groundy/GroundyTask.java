/*
 * Stand-in for Groundy's GroundyTask (groundy 0.8, the only version served, has no TaskResult):
 * a task that run() hands its context and arguments and then runs, on the calling thread.
 */
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;

public abstract class GroundyTask {
    private Context context;
    private Bundle args;

    /** The host's part: gives the task its context and arguments and runs it. */
    public static TaskResult run(GroundyTask task, Context context, Bundle args) {
        task.context = context;
        task.args = args;
        // This runs on the caller's thread, unlike Groundy, which runs tasks in a background
        // service.
        return task.doInBackground();
    }

    protected abstract TaskResult doInBackground();

    public Context getContext() {
        return context;
    }

    public String getStringArg(String key) {
        return args.getString(key);
    }

    protected TaskResult succeeded() {
        return new TaskResult(true);
    }

    protected TaskResult failed() {
        return new TaskResult(false);
    }
}
