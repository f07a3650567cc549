// Stand-in for androidx.work.Worker (1.0.0-alpha): one unit of background work run by the WorkManager stand-in.
package androidx.work;

import android.content.Context;

public abstract class Worker {
    /**
     * No RETRY value here, unlike the library's Result.
     */
    public enum Result { SUCCESS, FAILURE }

    private final Context context;
    private final WorkerParameters params;
    private Data outputData = new Data.Builder().build();

    public Worker(Context context, WorkerParameters workerParams) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.params = workerParams;
    }

    public abstract Result doWork();

    public final Context getApplicationContext() { return context; }

    public final Data getInputData() { return params.inputData; }

    public final Data getOutputData() { return outputData; }

    public final void setOutputData(Data outputData) { this.outputData = outputData; }
}
