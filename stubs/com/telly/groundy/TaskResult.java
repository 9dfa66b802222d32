/*
 * Stand-in for Groundy's TaskResult (groundy 0.8, the only version served, has none): whether a
 * task succeeded.
 */
package com.telly.groundy;

public class TaskResult {
    private final boolean success;

    TaskResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
