/*
 * Queues compression-then-upload work for story images and videos with WorkManager, keeps each
 * item's latest processing state in SharedPreferences keyed by the source URI string, and
 * publishes state changes through an Rx subject. processImage and processVideo build a two-step
 * chain that is named and tagged with the source, attach a LiveData observer, then enqueue it. The
 * observer turns each WorkStatus into an item state through handleWorkerStatus, which persists and
 * emits it. observe replays the stored states to each new subscriber before live ones, and cancel
 * stops work, deletes cache files and prunes the stored map.
 */
package com.quariren.android.story.processor

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.net.Uri

import android.arch.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.State
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkContinuation
import androidx.work.WorkManager
import androidx.work.WorkStatus

import com.quariren.android.app.QuarirenSocialAppDelegate
import com.quariren.android.story.processor.worker.CompressImageWorker
import com.quariren.android.story.processor.worker.CompressVideoWorker
import com.quariren.android.story.processor.worker.ProcessWorker
import com.quariren.android.story.processor.worker.StoryItemUploadingWorker
import com.quariren.android.story.processor.worker.deleteCacheFiles

import io.reactivex.subjects.PublishSubject

import java.util.LinkedHashMap
import java.util.concurrent.Callable

object StoryItemProcessor {

    // region Internal constants
    private const val TAG = "StoryItemProcessor"
    // endregion

    private val storage = QuarirenSocialAppDelegate.app
            .getSharedPreferences("StoryItemProcessor", 0)

    /**
     * A PublishSubject only reaches current subscribers, so observe prepends the stored states to
     * cover events emitted before subscription.
     */
    private val statusSubject: PublishSubject<StoryItemProcessingStatus> = PublishSubject.create()

    /**
     * Chains CompressImageWorker and then StoryItemUploadingWorker for one source; the upload step
     * starts only after compression succeeds.
     */
    @SuppressLint("EnqueueWork")
    fun processImage(source: Uri) {
        val sourceStr = source.toString()

        val compressInputData = Data.Builder()
                .putString("key_source", sourceStr)
                .build()

        // Compression waits until the battery is not low. The source tag, together with the worker
        // class name that WorkManager adds as a tag, is what handleWorkerStatus and cancel rely
        // on.
        val compressRequest = OneTimeWorkRequest.Builder(CompressImageWorker::class.java)
                .setConstraints(Constraints.Builder()
                        .setRequiresBatteryNotLow(true)
                        .build())
                .addTag(sourceStr)
                .setInputData(compressInputData)
                .build()

        val uploadRequest = OneTimeWorkRequest.Builder(StoryItemUploadingWorker::class.java)
                .addTag(sourceStr)
                .build()

        // The unique work name is the source string, and KEEP means a second call for a source
        // whose chain is still pending leaves the existing chain in place.
        val workContinuation = WorkManager.getInstance()
                .beginUniqueWork(sourceStr, ExistingWorkPolicy.KEEP, compressRequest)
                .then(uploadRequest)

        // The LiveData observer is attached before enqueue so that the first ENQUEUED status of
        // the compression step is seen and reported as STARTED.
        observeStatus(workContinuation)

        workContinuation.enqueue()
    }

    /**
     * Same flow as processImage, but compression runs in CompressVideoWorker.
     */
    @SuppressLint("EnqueueWork")
    fun processVideo(source: Uri) {
        val sourceStr = source.toString()

        val compressInputData = Data.Builder()
                .putString("key_source", sourceStr)
                .build()

        val compressRequest = OneTimeWorkRequest.Builder(CompressVideoWorker::class.java)
                .setConstraints(Constraints.Builder()
                        .setRequiresBatteryNotLow(true)
                        .build())
                .addTag(sourceStr)
                .setInputData(compressInputData)
                .build()

        val uploadRequest = OneTimeWorkRequest.Builder(StoryItemUploadingWorker::class.java)
                .addTag(sourceStr)
                .build()

        val workContinuation = WorkManager.getInstance()
                .beginUniqueWork(sourceStr, ExistingWorkPolicy.KEEP, compressRequest)
                .then(uploadRequest)

        observeStatus(workContinuation)

        workContinuation.enqueue()
    }

    /**
     * Cancel story item or all pending story items processing.
     * @param source Story item path. If null all queued story items are cancelled.
     */
    @JvmOverloads
    fun cancel(source: Uri? = null) {
        // Only items with a stored state are visited, so work for a source that never reported a
        // status is not cancelled here.
        val pendingMap = fetchStatusMap(storage)
        // Collects the entries that survive; everything else is dropped when the map is written
        // back.
        val newPendingMap = LinkedHashMap<String, String>()

        for ((path, state) in pendingMap) {
            // valueOf throws IllegalArgumentException if a stored value is not a State name.
            val pendingStatus = StoryItemProcessingStatus.State.valueOf(state)
            val pendingSource = Uri.parse(path)
            var toSave = false

            when {
                // Cancel all pending story items if function call arguments do not contain a specific story item
                source == null -> {
                    WorkManager.getInstance().cancelAllWorkByTag(pendingSource.toString())
                    deleteCacheFiles(pendingSource)
                }

                // Story item should not be cancelled, so we store it for later
                source != pendingSource -> toSave = true

                // Only the story item defined by the arguments should be cancelled
                else -> {
                    WorkManager.getInstance().cancelAllWorkByTag(pendingSource.toString())
                    deleteCacheFiles(pendingSource)

                    // Notify observers that the failed item is finished
                    if (StoryItemProcessingStatus.State.FAILED == pendingStatus) {
                        // A FAILED item stays in storage until cancelled, so subscribers get
                        // FINISHED here to learn that it is gone.
                        statusSubject.onNext(StoryItemProcessingStatus(
                                pendingSource.toString(), StoryItemProcessingStatus.State.FINISHED))
                    }
                }
            }

            if (toSave) {
                newPendingMap[path] = state
            }
        }

        // Replaces the whole stored map, so with a null source storage ends up empty.
        putStatusMap(storage, newPendingMap)
    }

    fun observe(): io.reactivex.Observable<StoryItemProcessingStatus> {
        // defer reads the stored map at each subscription, so every subscriber first gets the
        // current stored states, for example a STARTED and a FAILED item, and then live events.
        return statusSubject.startWith(io.reactivex.Observable.defer(Callable {
            val pendingMap = fetchStatusMap(storage)
            val statuses = pendingMap
                    .map {
                        StoryItemProcessingStatus(it.key, StoryItemProcessingStatus.State.valueOf(it.value))
                    }

            return@Callable io.reactivex.Observable.fromIterable(statuses)
        }))!!
    }

    // region Helper functions
    private fun observeStatus(continuation: WorkContinuation): WorkContinuation {
        // observeForever has no lifecycle owner, so the observer stays registered until it removes
        // itself below.
        val statuses = (continuation).getStatuses()
        statuses.observeForever(object : Observer<List<WorkStatus>> {
            override fun onChanged(list: List<WorkStatus>?) {
                list ?: return
                list.forEach {
                    handleWorkerStatus(it)
                }
                // Unregisters only once both steps report a finished state; an empty list keeps it
                // registered.
                if (list.isNotEmpty() && list.all { it.getState().isFinished() }) {
                    statuses.removeObserver(this)
                }
            }
        })
        return continuation
    }

    /**
     * Each WorkStatus is expected to carry one worker class name tag and one source tag; if
     * several tags match no worker class, the last one iterated becomes the item.
     */
    internal fun handleWorkerStatus(workInfo: WorkStatus) {
        // Tags naming a worker class give the worker, the remaining tag is the story item
        var item: String? = null
        var workerClass: Class<*>? = null
        for (tag in workInfo.getTags()) {
            when (tag) {
                CompressImageWorker::class.java.name -> {
                    workerClass = CompressImageWorker::class.java
                }
                CompressVideoWorker::class.java.name -> {
                    workerClass = CompressVideoWorker::class.java
                }
                StoryItemUploadingWorker::class.java.name -> {
                    workerClass = StoryItemUploadingWorker::class.java
                }
                else -> {
                    item = tag
                }
            }
        }

        // Throws NullPointerException when no source tag or no known worker class tag is present.
        item!!
        workerClass!!

        when (workerClass) {
            CompressImageWorker::class.java,
            CompressVideoWorker::class.java -> {
                when (workInfo.getState()) {
                    // Compression reports only ENQUEUED, as STARTED; its other states produce no
                    // update.
                    State.ENQUEUED -> {
                        updateWorkStatus(StoryItemProcessingStatus(item!!,
                                StoryItemProcessingStatus.State.STARTED))
                    }
                    else -> Unit
                }
            }

            StoryItemUploadingWorker::class.java -> {
                when (workInfo.getState()) {
                    // Upload success and cancellation both end the item as FINISHED, which removes
                    // it from storage; FAILED keeps it stored until cancel.
                    State.SUCCEEDED,
                    State.CANCELLED -> updateWorkStatus(StoryItemProcessingStatus(item!!,
                            StoryItemProcessingStatus.State.FINISHED))
                    State.FAILED -> updateWorkStatus(StoryItemProcessingStatus(item!!,
                            StoryItemProcessingStatus.State.FAILED))
                    else -> Unit
                }
            }
        }
    }

    /**
     * Persists before emitting, so a subscriber that calls observe in response already sees the
     * new state in the replay.
     */
    private fun updateWorkStatus(status: StoryItemProcessingStatus) {
        storeWorkStatus(status)
        statusSubject.onNext(status)
    }

    /**
     * Uses the same tag matching as handleWorkerStatus but hands the result to action; it throws
     * when either tag is missing.
     */
    private fun parseTags(tags: Set<String>, action: (source: String, workerClass: Class<out ProcessWorker>) -> Unit) {
        var item: String? = null
        var workerClass: Class<out ProcessWorker>? = null
        for (tag in tags) {
            when (tag) {
                CompressImageWorker::class.java.name -> {
                    workerClass = CompressImageWorker::class.java
                }
                CompressVideoWorker::class.java.name -> {
                    workerClass = CompressVideoWorker::class.java
                }
                StoryItemUploadingWorker::class.java.name -> {
                    workerClass = StoryItemUploadingWorker::class.java
                }
                else -> {
                    item = tag
                }
            }
        }

        action(item!!, workerClass!!)
    }

    private fun storeWorkStatus(status: StoryItemProcessingStatus) {
        val pendingMap = fetchStatusMap(storage)

        // FINISHED removes the key, while other states are stored by name, for example "STARTED"
        // and then "FAILED" for the same path.
        if (StoryItemProcessingStatus.State.FINISHED == status.state) {
            pendingMap.remove(status.path)
        } else {
            pendingMap[status.path] = status.state.toString()
        }

        putStatusMap(storage, pendingMap)
    }

    /**
     * Copies every preference into a fresh mutable map, so callers can edit it without touching
     * the stored values.
     */
    internal fun fetchStatusMap(prefs: SharedPreferences): MutableMap<String, String> {
        val pendingMap = LinkedHashMap<String, String>()

        val values = prefs.all
        values.forEach { (k, v) ->
            pendingMap[k] = v.toString()
        }

        return pendingMap
    }

    /**
     * Clears all keys first, so the stored data matches statusMap exactly, including removals.
     */
    private fun putStatusMap(prefs: SharedPreferences, statusMap: Map<String, Any>) {
        val editor = prefs.edit()
        editor.clear()

        statusMap.forEach { (k, v) ->
            editor.putString(k, v.toString())
        }

        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following fetchStatusMap sees the new values.
        editor.apply()
    }
    // endregion Helper functions
}
