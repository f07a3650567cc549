// Stand-in for androidx.work.State (1.0.0-alpha): the states a work request goes through.
package androidx.work;

public enum State {
    ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED;

    public boolean isFinished() { return this == SUCCEEDED || this == FAILED || this == CANCELLED; }
}
