// Stand-in for androidx.work.WorkContinuation (1.0.0-alpha): a chain of requests; each output is merged into the next input; statuses go out as LiveData.
package androidx.work;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorkContinuation {
    private final WorkManager manager;
    final String name;
    private final ExistingWorkPolicy policy;
    private final List<OneTimeWorkRequest> requests;
    private final WorkStatus[] statuses;
    private final MutableLiveData<List<WorkStatus>> liveStatuses = new MutableLiveData<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    WorkContinuation(WorkManager manager, String name, ExistingWorkPolicy policy, List<OneTimeWorkRequest> requests) {
        this.manager = manager;
        this.name = name;
        this.policy = policy;
        this.requests = requests;
        this.statuses = new WorkStatus[requests.size()];
    }

    public WorkContinuation then(OneTimeWorkRequest... work) {
        List<OneTimeWorkRequest> chain = new ArrayList<>(requests);
        chain.addAll(Arrays.asList(work));
        return new WorkContinuation(manager, name, policy, chain);
    }

    public void enqueue() { manager.enqueue(this); }

    public LiveData<List<WorkStatus>> getStatuses() { return liveStatuses; }

    void start() {
        synchronized (manager) {
            for (int i = 0; i < statuses.length; i++) {
                set(i, i == 0 ? State.ENQUEUED : State.BLOCKED, null);
            }
            publish();
        }
    }

    /**
     * Runs every worker one after another within this call and never checks the requests'
     * constraints, where the library schedules each step and waits until its constraints are met.
     */
    void run(Context context) {
        Data previousOutput = null;
        for (int i = 0; i < requests.size(); i++) {
            OneTimeWorkRequest request = requests.get(i);
            Data.Builder input = new Data.Builder().putAll(request.inputData);
            if (previousOutput != null) {
                input.putAll(previousOutput);
            }
            synchronized (manager) {
                if (statuses[i].state != State.ENQUEUED) {
                    return;
                }
                set(i, State.RUNNING, null);
                publish();
            }
            Worker.Result result;
            Data output = null;
            try {
                java.lang.reflect.Constructor<? extends Worker> constructor =
                        request.workerClass.getDeclaredConstructor(Context.class, WorkerParameters.class);
                constructor.setAccessible(true);
                Worker worker = constructor.newInstance(context, new WorkerParameters(request.id, input.build(), request.tags));
                result = worker.doWork();
                output = worker.getOutputData();
            } catch (Throwable t) {
                result = Worker.Result.FAILURE;
            }
            synchronized (manager) {
                if (statuses[i].state != State.RUNNING) {
                    return;
                }
                // Any result other than SUCCESS fails this step and every later one; the library
                // instead retries with backoff on RETRY.
                boolean succeeded = result == Worker.Result.SUCCESS;
                set(i, succeeded ? State.SUCCEEDED : State.FAILED, output);
                for (int next = i + 1; next < statuses.length; next++) {
                    if (!succeeded || next == i + 1) {
                        set(next, succeeded ? State.ENQUEUED : State.FAILED, null);
                    }
                }
                publish();
                if (!succeeded) {
                    return;
                }
            }
            previousOutput = output;
        }
    }

    void cancel(String tag) {
        boolean cancelled = false;
        for (int i = 0; i < statuses.length; i++) {
            if (statuses[i] != null && !statuses[i].state.isFinished() && (cancelled || statuses[i].tags.contains(tag))) {
                set(i, State.CANCELLED, null);
                cancelled = true;
            }
        }
        if (cancelled) {
            publish();
        }
    }

    boolean isFinished() {
        synchronized (manager) {
            for (WorkStatus status : statuses) {
                if (status == null || !status.state.isFinished()) {
                    return false;
                }
            }
            return true;
        }
    }

    private void set(int index, State state, Data output) {
        OneTimeWorkRequest request = requests.get(index);
        statuses[index] = new WorkStatus(request.id, state, output != null ? output : new Data.Builder().build(), request.tags);
    }

    private void publish() {
        final List<WorkStatus> snapshot = new ArrayList<>(Arrays.asList(statuses));
        mainHandler.post(() -> liveStatuses.setValue(snapshot));
    }
}
