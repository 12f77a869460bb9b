// Stand-in for Google Play services Tasks (not available here): the side of a task that ends it,
// used by the other stand-ins that hand out tasks.
package com.google.android.gms.tasks;

public final class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }
}
