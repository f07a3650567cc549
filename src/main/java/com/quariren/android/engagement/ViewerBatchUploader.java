/*
 * Uploads a stream's viewer ids to its whitelist in batches of at most 100, one request at a time,
 * through a single static instance. getInstance keeps the current uploader when it belongs to the
 * same stream id and otherwise replaces it; the caller starts the upload with uploadNextBatch, and
 * each Retrofit response or failure sends the next batch while an instance is set. An empty queue
 * clears the instance through flush, so the next getInstance starts fresh.
 */
package com.quariren.android.engagement;

import com.quariren.android.session.UserSession;
import com.quariren.domain.repository.StreamRepository;
import com.quariren.sdk.model.CreateStreamEntity;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This activity-independent class profiles to catch server responses (successful <b>response</b> or
 * <b>error</b>) because engagement is sending in chunks and we have to provide sequence of calls
 */
public class ViewerBatchUploader implements Callback<Void> {

    /**
     * Shared uploader, or null when none is active; the Retrofit callbacks stop sending further
     * batches once it is null.
     */
    private static ViewerBatchUploader instance;
    /**
     * Queue of ids still to send; ids come from a Set, so removeAll by value drops exactly the
     * batch taken.
     */
    private final List<Long> viewerIds = new LinkedList<>();
    private final String streamId;

    static void resetInstance() {
        clearInstance();
    }

    private ViewerBatchUploader(CreateStreamEntity streamMetadata, Set<Long> viewers) {
        streamId = streamMetadata.getStreamId();
        viewerIds.addAll(viewers);
    }

    /**
     * With stopUploading set, the instance is cleared at once. In either case a background thread
     * clears it again unless another uploader has replaced it meanwhile.
     */
    public static void flush(boolean stopUploading) {
        // Captured before any clearing so the background thread compares against the uploader that
        // was current when flush was called.
        final ViewerBatchUploader current = ViewerBatchUploader.instance;
        if (stopUploading) {
            clearInstance();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ViewerBatchUploader.instance == current) {
                    resetInstance();
                }
            }
        }).start();
    }

    private static void clearInstance() {
        ViewerBatchUploader.instance = null;
    }

    private boolean isSameStream(CreateStreamEntity o) {
        return o != null && o.getStreamId() != null && o.getStreamId().equals(streamId);
    }

    /**
     * Example: 250 ids go out as 100, 100 and 50, and the fourth call, finding the queue empty,
     * flushes the instance. A batch is removed from the queue before its request is sent.
     */
    public void uploadNextBatch() {
        if (viewerIds == null || viewerIds.size() == 0) {
            if (ViewerBatchUploader.instance == this) {
                flush(false);
            }
            return;
        }
        int MAX_BATCH_SIZE = 100;
        List<Long> batch = new LinkedList<>(viewerIds.subList(0, Math.min(MAX_BATCH_SIZE, viewerIds.size())));
        viewerIds.removeAll(batch);
        if (!batch.isEmpty()) {
            StreamRepository repository = StreamRepository.Factory.create(UserSession.getGraph());
            repository.updateWhitelist(streamId, batch, this);
        }
    }

    /**
     * For the same stream id, the existing uploader is returned and the new viewers set is
     * ignored; for another stream, the old one is flushed and replaced.
     */
    public static ViewerBatchUploader getInstance(CreateStreamEntity streamMetadata, Set<Long> viewers) {
        if (ViewerBatchUploader.instance == null) {
            ViewerBatchUploader.instance = new ViewerBatchUploader(streamMetadata, viewers);
        } else if (!ViewerBatchUploader.instance.isSameStream(streamMetadata)) {
            ViewerBatchUploader.flush(true);
            ViewerBatchUploader.instance = new ViewerBatchUploader(streamMetadata, viewers);
        }
        return ViewerBatchUploader.instance;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (ViewerBatchUploader.instance != null) {
            uploadNextBatch();
        }
    }

    /**
     * A failed batch is not resent, since it already left the queue; the upload moves on to the
     * next batch.
     */
    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        if (ViewerBatchUploader.instance != null) {
            uploadNextBatch();
        }
    }
}
