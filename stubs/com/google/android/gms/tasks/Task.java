// Stand-in for Google Play services Tasks (not available here): the result of work that ends later.
// Its listeners are called on the main thread once the work has ended, also when added afterwards.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Task<TResult> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** Throws IllegalStateException while running, and a RuntimeException holding the failure when it failed. */
    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) {
            post(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    synchronized void complete(TResult result, Exception exception) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.complete = true;
        this.result = result;
        this.exception = exception;
        for (OnCompleteListener<TResult> listener : listeners) {
            post(listener);
        }
        listeners.clear();
    }

    private void post(final OnCompleteListener<TResult> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
