// Stand-in for androidx.work.WorkManager (1.0.0-alpha): runs enqueued chains in order on one background thread, unique names with KEEP, cancel by tag.
package androidx.work;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkManager {
    private static final WorkManager INSTANCE = new WorkManager();

    /**
     * All chains run one after another on one daemon thread that ends with the process; the
     * library runs work on a thread pool and keeps it in a database across restarts.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, WorkContinuation> uniqueWork = new HashMap<>();
    private final List<WorkContinuation> enqueued = new ArrayList<>();

    public static WorkManager getInstance() { return INSTANCE; }

    public WorkContinuation beginUniqueWork(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy, OneTimeWorkRequest... work) {
        return new WorkContinuation(this, uniqueWorkName, existingWorkPolicy, Arrays.asList(work));
    }

    public synchronized void cancelAllWorkByTag(String tag) {
        for (WorkContinuation continuation : enqueued) {
            continuation.cancel(tag);
        }
    }

    synchronized void enqueue(WorkContinuation continuation) {
        WorkContinuation existing = uniqueWork.get(continuation.name);
        if (enqueued.contains(continuation) || (existing != null && !existing.isFinished())) {
            return;
        }
        uniqueWork.put(continuation.name, continuation);
        enqueued.add(continuation);
        continuation.start();
        Context context = applicationContext();
        executor.execute(() -> continuation.run(context));
    }

    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("WorkManager needs a running application", e);
        }
    }
}
