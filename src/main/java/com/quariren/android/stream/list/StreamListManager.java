/*
 * Keeps one list of streams for a screen and keeps it current between full reloads. A full reload
 * runs from setFilters or onReset through fetch to the subclass's loadStreams, which answers into
 * onResponse or onFailure; success replaces the main list and clears the side lists. Between
 * reloads, live events edit the main list in place and record started, stopped and deleted streams
 * in side lists, which applyPendingRemovals later subtracts from the main list. A search query,
 * when set, narrows the main list into a cached visible list that find and lookup walk. Changes
 * are reported to a single optional Listener.
 */
package com.quariren.android.stream.list;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.quariren.android.R;
import com.quariren.android.api.LanguageApi;
import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.configuration.model.Channel;
import com.quariren.android.engagement.live.LiveEventDispatcher;
import com.quariren.android.engagement.live.LiveEventHandler;
import com.quariren.android.engagement.live.StreamEntityFinder;
import com.quariren.android.model.chat.AllRoomCounters;
import com.quariren.android.model.chat.AdminStreamRef;
import com.quariren.android.model.chat.StreamRef;
import com.quariren.android.model.chat.UserBanned;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.StreamFilter;
import com.quariren.android.utils.StreamNavigator2;
import com.quariren.android.utils.Toaster;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.StreamListResponse;
import com.quariren.sdk.model.StreamStatistics;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts at once as stream finder, live event handler and fetch callback; fetch passes this object
 * to loadStreams as the callback.
 */
public abstract class StreamListManager implements StreamEntityFinder,
        LiveEventHandler, Callback<StreamListResponse> {

    /**
     * Callbacks for the list's single observer; onCountChanged carries the size of the
     * recent-streams list, or 0 after a full reload.
     */
    public interface Listener {
        void onItemChanged(int position);
        void onRefresh();
        void onCountChanged(int count);
        void onDataSetChanged();
    }

    /**
     * Time in milliseconds of the last successful response; failed fetches leave it alone, so a
     * failure never delays the next refresh in setFilters.
     */
    private long lastUpdateTime = 0;

    /**
     * Channels the list is restricted to; onUserGoingLive and onUserSaved ignore streams that
     * StreamFilter rejects against them.
     */
    private Channel[] filters;

    /**
     * True from fetch until onResponse or onFailure runs.
     */
    private boolean loading = false;

    private List<StreamEntity> entities;         // All streams
    /**
     * The deleted and stopped lists are pending removals: markDeleted and updateEntity fill them,
     * and applyPendingRemovals or a full reload empties them.
     */
    private List<StreamEntity> deletedEntities;  // All deleted streams
    private List<StreamEntity> recentEntities;   // Recently started streams
    private List<StreamEntity> stoppedEntities;  // Recently ended streams

    private Listener listener;

    /**
     * TV Now Search
     */
    private String lastSearchQuery;
    /**
     * Filter text for getVisibleEntities; setFilters resets it to null, which shows the whole
     * list.
     */
    private String searchQuery;
    /**
     * Set by live events that change the list, so getVisibleEntities rebuilds its cached result
     * even when the query is unchanged.
     */
    private boolean dirty = false;
    /**
     * Cached search result, valid while searchQuery equals lastSearchQuery and dirty is false.
     */
    private List<StreamEntity> visibleEntities;

    StreamListManager() {
        entities = new ArrayList<>();
    }

    public Channel[] getFilters() {
        return filters;
    }

    @Override
    public int hashCode() {
        // The hash comes from the filter contents alone, so it changes whenever setFilters stores
        // new filters; null filters hash to 0.
        return filters != null ? Arrays.hashCode(filters) : 0;
    }

    @MainThread
    public void setFilters(Channel[] filters) {
        // Clear the current search query
        this.searchQuery = null;
        // Check if the new filters are identical to the current
        boolean changed = !Arrays.equals(this.filters, filters);

        // Different filters make every cached list stale; nulling them drops the data, and the
        // getters recreate empty lists on next use.
        if (changed) {
            // Clear all entity lists
            entities = recentEntities = deletedEntities = stoppedEntities = null;
        }

        // Reloads when the subclass asks for it, when the filters changed, or when more than the
        // dispatcher's refresh interval has passed since the last successful response. With
        // needsRefresh false, equal filters and a recent response, only onRefresh fires and the
        // data stays.
        if (needsRefresh() || changed || System.currentTimeMillis() - lastUpdateTime >
                LiveEventDispatcher.getRefreshInterval()) {
            // Update filters and refresh data
            this.filters = filters;
            // fetch reads the filters field, so the new filters must be stored before it is
            // called.
            fetch();
        } else {
            // Just notify of a refresh
            notifyRefresh();
        }
    }

    @MainThread
    @Override
    public void onReset() {
        // Perform a full list reload
        fetch();
    }

    @MainThread
    public boolean isLoading() {
        return loading;
    }

    /**
     * Subclasses start the request here; fetch passes this manager as the callback, so the answer
     * reaches onResponse or onFailure.
     */
    @MainThread
    abstract void loadStreams(List<String> locales, List<String> filters, Callback<StreamListResponse> cb);

    @MainThread
    private void fetch() {
        loading = true;

        Set<String> lang = LanguageApi.getActiveTvLanguages();
        // With no active languages the locales argument is null rather than an empty list.
        List<String> locales = lang != null ? new ArrayList<>(lang) : null;
        // Filter channels are sent by name.
        loadStreams(locales, Channel.getNames(filters), this);
    }

    @MainThread
    @Override
    public void onResponse(Call<StreamListResponse> call, Response<StreamListResponse> response) {
        // Reset on success and on an error response alike. onFailure resets it too.
        loading = false;

        // Only a successful response with a body replaces data; an error status or empty body goes
        // to handleError and the current list survives.
        if (response.isSuccessful() && response.body() != null) {
            lastUpdateTime = System.currentTimeMillis();

            // Add all newly fetched streams
            entities = new ArrayList<>();

            StreamListResponse apiResponse = response.body();
            if (apiResponse != null) {
                entities.addAll(apiResponse.getData());
            }

            // Bulk updated done, clear any pending changes
            recentEntities = deletedEntities = stoppedEntities = null;

            // Listeners hear onRefresh, then onDataSetChanged, then a count of 0 that matches the
            // just-emptied recent list.
            notifyRefresh();
            notifyDataSetChanged();
            notifyCountChanged(0);
        } else {
            handleError();
        }
    }

    @MainThread
    @Override
    public void onFailure(Call<StreamListResponse> call, Throwable t) {
        loading = false;
        handleError();
    }

    /**
     * Only ends the refresh and shows a generic toast; the lists keep their previous contents.
     */
    private void handleError() {
        // Notify the error
        notifyRefresh();
        Toaster.showToast(QuarirenSocialAppDelegate.getContext(), R.string.an_error_occurred);
    }

    @WorkerThread
    public void applyPendingRemovals() {
        boolean changed = false;
        // The subtraction runs under the same main-list lock that the other updates take, and the
        // recent list is trimmed too so removed streams do not linger there.
        synchronized (getEntities()) {
            if (!getDeletedEntities().isEmpty()) {
                changed = getEntities().removeAll(getDeletedEntities());
                getRecentEntities().removeAll(getDeletedEntities());
                getDeletedEntities().clear();
            }
            if (!getStoppedEntities().isEmpty()) {
                // changed records whether the main list shrank in either step; a removal only from
                // the recent list does not count.
                if (getEntities().removeAll(getStoppedEntities()) || changed) {
                    changed = true;
                }
                getRecentEntities().removeAll(getStoppedEntities());
                getStoppedEntities().clear();
            }
        }
        // onRefresh fires only if the main list actually lost items.
        if (changed) {
            notifyRefresh();
        }
    }

    public void onPageSelected(int position) {
    }

    /**
     * Moves a stream to the front of the recent list after dropping any equal copy from both
     * lists, so the stream ends up only in the recent list.
     */
    private void addRecent(@NonNull StreamEntity streamEntity) {
        synchronized (getRecentEntities()) {
            removeEntity(streamEntity);
            getRecentEntities().add(0, streamEntity);
            // Past 350 entries, indices 300 to 349 are cut: with 351 entries, 50 go and 301
            // remain, the former last one now at index 300.
            if (getRecentEntities().size() > 350) {
                getRecentEntities().subList(300, 350).clear();
            }
        }
        // Reports the recent list's size as the new count.
        notifyCountChanged(getRecentEntities().size());
    }

    /**
     * Queues the stream as stopped, swaps the incoming instance into the main list in place of its
     * equal, drops it from the recent list and reports the main-list position read under the lock.
     */
    @WorkerThread
    private void updateEntity(@NonNull StreamEntity streamEntity) {
        int streamIndex;
        getStoppedEntities().add(streamEntity);
        synchronized (getEntities()) {
            streamIndex = getEntities().indexOf(streamEntity);
            if (streamIndex >= 0) {
                getEntities().set(streamIndex, streamEntity);
            }
        }
        synchronized (getRecentEntities()) {
            getRecentEntities().remove(streamEntity);
        }
        if (streamIndex >= 0) {
            notifyItemChanged(streamIndex);
        }
    }

    /**
     * Removes the stream from both lists, locking each separately, without any listener callback.
     */
    @WorkerThread
    private void removeEntity(@NonNull StreamEntity streamEntity) {
        synchronized (getEntities()) {
            getEntities().remove(streamEntity);
        }
        synchronized (getRecentEntities()) {
            getRecentEntities().remove(streamEntity);
        }
    }

    /**
     * Same as updateEntity except the stream is queued in the deleted list instead of the stopped
     * list.
     */
    @WorkerThread
    private void markDeleted(@NonNull StreamEntity streamEntity) {
        getDeletedEntities().add(streamEntity);
        int streamIndex;
        synchronized (getEntities()) {
            streamIndex = getEntities().indexOf(streamEntity);
            if (streamIndex >= 0) {
                getEntities().set(streamIndex, streamEntity);
            }
        }
        synchronized (getRecentEntities()) {
            getRecentEntities().remove(streamEntity);
        }
        if (streamIndex >= 0) {
            notifyItemChanged(streamIndex);
        }
    }

    /**
     * Accepted streams mark the search cache dirty and move to the front of the recent list.
     */
    @Override
    public void onUserGoingLive(@NonNull StreamEntity streamEntity) {
        // Validate filters first
        if (!StreamFilter.matches(streamEntity, filters)) { return; }

        // Update the list and notify changes
        dirty = true;
        addRecent(streamEntity);
    }

    @Override
    public void onUserSaved(@NonNull StreamEntity streamEntity) {
        if (!StreamFilter.matches(streamEntity, filters)) { return; }

        dirty = true;

        // Depending on the app setting, an ended stream either stays in the list with its new data
        // until applyPendingRemovals, or leaves the lists at once.
        if (QuarirenSocialAppDelegate.keepsEndedStreams()) {
            // Update the stream
            updateEntity(streamEntity);
        } else {
            // Remove the stream
            removeEntity(streamEntity);
        }
    }

    /**
     * Only streams present in the main list are handled, and no filter check is made here.
     */
    @Override
    public void onUserClosed(@NonNull StreamRef streamRef) {
        // Convert stream reference to stream entity for comparison
        StreamEntity streamEntity = streamRef.toStreamEntity();
        int index = getEntities().indexOf(streamEntity);
        if (index >= 0) {

            dirty = true;

            if (QuarirenSocialAppDelegate.keepsEndedStreams()) {
                // Update the stream
                streamEntity = getEntities().get(index);
                streamEntity.setState(StreamEntity.StateEnum.STOPPED);
                updateEntity(streamEntity);
            } else {
                // Remove the stream
                removeEntity(streamEntity);
            }
        }
    }

    @Override
    public void onUserDeleted(@NonNull AdminStreamRef adminRef) {
        // Convert stream reference to stream entity for comparison
        StreamEntity streamEntity = adminRef.toStreamEntity();
        int index = getEntities().indexOf(streamEntity);
        if (index >= 0) {

            dirty = true;

            if (QuarirenSocialAppDelegate.keepsEndedStreams()) {
                // Update the stream
                streamEntity = getEntities().get(index);
                // As in onUserClosed, the stored instance is flagged and then queued as deleted.
                streamEntity.setDeleted(true);
                markDeleted(streamEntity);

            } else {
                // Remove the stream
                removeEntity(streamEntity);
            }
        }
    }

    @Override
    public void onRoomCounters(AllRoomCounters counters) {

        try {
            Map<String, AllRoomCounters.RoomCounter> stats = counters.getCounters();

            // One probe entity is reused for every room with only its id changed, so matching
            // depends on how StreamEntity defines equality; each match gets a fresh
            // StreamStatistics, so stats stored for earlier rooms are not overwritten by later
            // ones.
            StreamEntity streamEntity = new StreamEntity();
            for (Map.Entry<String, AllRoomCounters.RoomCounter> entry : stats.entrySet()) {
                // A failing entry is skipped so the remaining rooms still update; the outer catch
                // covers a null counters object or map.
                try {
                    streamEntity.setId(entry.getKey());
                    if (getEntities().contains(streamEntity)) {
                        // Map incoming counters
                        AllRoomCounters.RoomCounter roomCounter = entry.getValue();
                        StreamStatistics streamStats = new StreamStatistics();
                        // Gems are not in the room counters and are set to 0; viewer length
                        // becomes live views and joined becomes VOD views.
                        streamStats.setTotalGems(0);
                        streamStats.setTotalLiveViews(roomCounter.getViewerLength());
                        streamStats.setTotalVodViews(roomCounter.getJoined());
                        streamStats.setTotalComments(roomCounter.getComments());
                        streamStats.setTotalLikes(roomCounter.getLikes());
                        // Assign mapped stats and update the lists
                        streamEntity.setStatistics(streamStats);
                        updateStatistics(streamEntity);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUserBanned(UserBanned userBanned) {
        if (userBanned == null) { return; }
        // Matches are gathered first and handled after the loop, because onUserDeleted may remove
        // entries from the main list while it is being iterated.
        ArrayList<StreamEntity> entities = null;
        synchronized (getEntities()) {
            for (StreamEntity entity : getEntities()) {
                if (entity == null) { continue; }
                if (!userBanned.isBannedUser(entity.getUser())) { continue; }
                if (entities == null) { entities = new ArrayList<>(); }
                entities.add(entity);
            }
        }
        if (entities == null) { return; }
        for (StreamEntity entity : entities) {
            // Each stream of a banned user takes the normal deletion path, so it is flagged and
            // queued or removed according to keepsEndedStreams.
            onUserDeleted(new AdminStreamRef(entity));
        }
    }

    @Override
    public StreamEntity find(@Nullable StreamEntity current) {
        synchronized (getVisibleEntities()) {
            // Steps to the visible stream after current while holding the visible list's lock;
            // lookup does the same toward the previous one.
            return StreamNavigator2.nextEntity(getVisibleEntities(), current);
        }
    }

    @Override
    public StreamEntity lookup(@Nullable StreamEntity current) {
        synchronized (getVisibleEntities()) {
            return StreamNavigator2.previousEntity(getVisibleEntities(), current);
        }
    }

    /**
     * TV Now Search
     */
    @NonNull
    public List<StreamEntity> getVisibleEntities() {
        // Without a query the main list itself is returned, not a copy.
        if (TextUtils.isEmpty(searchQuery)) {
            return getEntities();
        }

        // Reuses the cached result while the query is unchanged and no live event has marked the
        // data dirty.
        if (searchQuery.equals(lastSearchQuery) && !dirty) {
            return visibleEntities;
        }

        try {
            Logger2.log("QuarirenTvNowSubManager", "getVisibleTvList generate");

            // Query and dirty flag are recorded before the rebuild, so the cache counts as current
            // even if the rebuild fails partway.
            lastSearchQuery = searchQuery;
            dirty = false;

            visibleEntities = new ArrayList<>();
            for (StreamEntity entity : getEntities()) {
                try {
                    String username = entity.getUser().getDisplayName().toLowerCase();
                    String label = entity.getTitle() != null ? entity.getTitle().toLowerCase() : null;

                    // A stream matches when its lowercased display name or title contains the
                    // lowercased query, e.g. query "run" matches title "Morning Run"; streams
                    // whose user data throws are logged and left out.
                    if (!username.contains(lastSearchQuery.toLowerCase())
                            && (label == null || !label.contains(lastSearchQuery.toLowerCase()))) {
                        continue;
                    }

                    visibleEntities.add(entity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
            return visibleEntities;
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        // Reached only if the rebuild itself throws; falls back to the unfiltered list.
        return getEntities();
    }

    // Getters
    @NonNull
    private List<StreamEntity> getEntities() {
        // setFilters and onResponse null the lists, so every access goes through these getters,
        // which recreate an empty list on demand.
        if (entities == null) { entities = new ArrayList<>(); }
        return entities;
    }
    @NonNull
    private List<StreamEntity> getDeletedEntities() {
        if (deletedEntities == null) { deletedEntities = new ArrayList<>(); }
        return deletedEntities;
    }
    @NonNull
    private List<StreamEntity> getRecentEntities() {
        if (recentEntities == null) { recentEntities = new ArrayList<>(); }
        return recentEntities;
    }
    @NonNull
    private List<StreamEntity> getStoppedEntities() {
        if (stoppedEntities == null) { stoppedEntities = new ArrayList<>(); }
        return stoppedEntities;
    }

    // Listener
    @MainThread
    private void notifyRefresh() {
        // Each notify helper does nothing until setListener has been given a listener.
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @MainThread
    private void notifyItemChanged(int position) {
        if (listener != null) {
            listener.onItemChanged(position);
        }
    }

    @MainThread
    private void notifyDataSetChanged() {
        if (listener != null) {
            listener.onDataSetChanged();
        }
    }

    @MainThread
    private void notifyCountChanged(int count) {
        if (listener != null) {
            listener.onCountChanged(count);
        }
    }

    public void setListener(Listener listener) {
        // Only one listener is held; a new call replaces the previous one, and null turns
        // notifications off.
        this.listener = listener;
    }

    @WorkerThread
    public void updateStatistics(StreamEntity streamEntity) {
        if (streamEntity == null) {
            return;
        }
        int index;
        // Copies the incoming statistics onto the stored instances in both the main and recent
        // lists, matched by equality, but reports only the main-list position, so a stream held
        // only in the recent list changes without a callback.
        synchronized (getEntities()) {
            index = getEntities().indexOf(streamEntity);
            if (index >= 0) {
                StreamEntity updatedEntity = getEntities().get(index);
                updatedEntity.setStatistics(streamEntity.getStatistics());
            }
        }
        synchronized (getRecentEntities()) {
            int recentIndex = getRecentEntities().indexOf(streamEntity);
            if (recentIndex >= 0) {
                StreamEntity updatedEntity = getRecentEntities().get(recentIndex);
                updatedEntity.setStatistics(streamEntity.getStatistics());
            }
        }

        // Notify the event
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    // Helper method to determine if the subclass need to be refreshed, default is true
    boolean needsRefresh() {
        // With true, setFilters refetches on every call; a subclass returning false lets unchanged
        // filters reuse data until the refresh interval passes.
        return true;
    }
}
