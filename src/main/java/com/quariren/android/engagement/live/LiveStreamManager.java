/*
 * Keeps the app-wide list of streams and a live-stream count. It fills the list from a server
 * request and then patches it from socket events relayed by LiveEventDispatcher. The manager is
 * its own Retrofit callback: loadFirstPage sends the request, and onResponse replaces the list,
 * reports it and recounts the leading live streams. Event handlers insert, replace, flag or remove
 * entries and report through the single LiveStreamListener. Deletions seen while VOD is enabled
 * stay listed, flagged, until removePendingEntities drops them. The helpers that change the list
 * lock on the list object itself.
 */
package com.quariren.android.engagement.live;

import com.quariren.android.R;
import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.session.UserSession;
import com.quariren.android.model.chat.AdminStreamRef;
import com.quariren.android.model.chat.AllRoomCounters;
import com.quariren.android.model.chat.StreamRef;
import com.quariren.android.model.chat.UserBanned;
import com.quariren.android.utils.StreamFilter;
import com.quariren.android.utils.StreamNavigator2;
import com.quariren.android.utils.Toaster;
import com.quariren.domain.repository.StreamRepository;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.StreamListResponse;
import com.quariren.sdk.model.StreamStatistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * LiveStreamManager receives events from the LiveEventDispatcher and keeps a global list of
 * stream entities.
 */

public class LiveStreamManager implements StreamEntityFinder, LiveEventHandler, Callback<StreamListResponse> {

    /**
     * insertFirst trims the list back to about this size once it grows past MAX_STACK_SIZE.
     */
    private static final int MAX_NUM_ITEMS = 300;
    private static final int MAX_STACK_SIZE = 350;

    private static LiveStreamManager instance;

    private StreamRepository streamRepository;

    private List<StreamEntity> entities;

    /**
     * Entries flagged as deleted but still shown; removePendingEntities takes them out of entities
     * in one step.
     */
    private List<StreamEntity> pending;

    /**
     * Zero until the first successful load, so the first refreshIfStale always fetches.
     */
    private long lastFetchTime = 0;

    /**
     * Number of live streams at the head of the list after a load, then adjusted by go-live and
     * delete events.
     */
    private int liveCount = 0;

    private boolean skipBlockedCount = false;

    private boolean loading = false;

    private boolean dirty = false;

    private LiveStreamListener listener;

    public static LiveStreamManager getInstance() {
        if (instance == null) {
            instance = new LiveStreamManager();
        }
        return instance;
    }

    private LiveStreamManager() {
        streamRepository = StreamRepository.Factory.create(UserSession.getGraph());
        entities = new ArrayList<>();
    }

    /**
     * With the 300000 ms interval, a call made 200000 ms after the last successful fetch only
     * re-notifies the listener, while a call made 400000 ms after it starts a new load.
     */
    public void refreshIfStale() {
        // Check if data is stale
        final long currentTime = System.currentTimeMillis();

        if (currentTime - lastFetchTime > LiveEventDispatcher.getRefreshInterval() ) {
            loadFirstPage();
        } else {
            notifyListChanged();
        }
    }

    @Override
    public void onReset() {
        loadFirstPage();
    }

    private void loadFirstPage() {
        loading = true;
        // The manager passes itself as the callback, so the result arrives in onResponse or
        // onFailure below.
        streamRepository.listStreams(null, null, 0L, 500L, this);
    }

    @Override
    public void onResponse(Call<StreamListResponse> call, Response<StreamListResponse> response) {
        loading = false;

        if (response.isSuccessful() && response.body() != null) {
            // lastFetchTime advances only on success, so after a failure the next refreshIfStale
            // fetches again.
            lastFetchTime = System.currentTimeMillis();

            // A fresh list replaces the old one rather than clearing it, so any list reference
            // obtained earlier keeps the old entries.
            entities = new ArrayList<>();
            final StreamListResponse data = response.body();

            if (data != null) {
                entities.addAll(data.getData());
            }

            // Update List
            notifyListChanged();
            notifyLoadComplete();

            liveCount = 0;

            if (!skipBlockedCount) {
                // Counting stops at the first stream that is not live, so for live, live, stopped,
                // live the count is 2.
                Iterator<StreamEntity> iterator = entities.iterator();

                // Count the leading live streams
                while (iterator.hasNext() && StreamUtils.isLive(iterator.next())) {
                    ++liveCount;
                }
                notifyCountChanged();
            }

        } else {
            showLoadError();

        }
    }

    @Override
    public void onFailure(Call<StreamListResponse> call, Throwable t) {
        showLoadError();
    }

    /**
     * The listener is told of the unchanged list, and a toast reports the error.
     */
    private void showLoadError() {
        notifyListChanged();
        Toaster.showToast(QuarirenSocialAppDelegate.getAppContext(), R.string.an_error_occurred);
    }

    /**
     * Returns true only when there were pending entries; removeAll drops every listed entry equal
     * to one of them.
     */
    public boolean removePendingEntities() {
        synchronized (getEntities()) {
            if (!getPending().isEmpty()) {
                getEntities().removeAll(getPending());
                getPending().clear();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Any existing equal entry is removed first, so the stream appears once, at index 0.
     */
    private void insertFirst(StreamEntity user) {
        synchronized (getEntities()) {
            removeEntity(user);
            getEntities().add(0, user);
            // Once the list passes MAX_STACK_SIZE, indices 300 through 349 are cleared: a list of
            // 351 entries becomes 301, keeping the first 300 plus the one that was at index 350.
            if (getEntities().size() > MAX_STACK_SIZE) {
                getEntities().subList(MAX_NUM_ITEMS, MAX_STACK_SIZE).clear();
            }
        }
    }

    /**
     * Replaces the equal entry in place, keeping its position; nothing happens when no entry
     * matches.
     */
    private void replaceEntity(StreamEntity user) {
        synchronized (getEntities()) {
            final int index = getEntities().indexOf(user);
            if (index >= 0) {
                getEntities().set(index, user);
            }
        }
    }

    private void removeEntity(StreamEntity user) {
        synchronized (getEntities()) {
            getEntities().remove(user);
        }
    }

    /**
     * The entity stays visible and is only queued for later removal; setting it at its index swaps
     * this object in for the equal one already listed.
     */
    private void markPendingRemoval(StreamEntity user) {
        synchronized (getEntities()) {
            getPending().add(user);

            // Update in list - if present
            final int index = getEntities().indexOf(user);
            if (index >= 0) {
                getEntities().set(index, user);
            }
        }
    }

    @Override
    public void onUserGoingLive(StreamEntity stream) {
        // Streams rejected by StreamFilter are ignored entirely, and the live count is not
        // changed.
        if (!StreamFilter.isValid(stream)) return;

        dirty = true;
        insertFirst(stream);
        notifyListChanged();

        ++liveCount;
        notifyCountChanged();
    }

    @Override
    public void onUserSaved(StreamEntity stream) {
        if (!StreamFilter.isValid(stream)) return;

        dirty = true;
        // With VOD enabled a saved stream stays listed and its entry is refreshed; otherwise it
        // leaves the list.
        if (QuarirenSocialAppDelegate.isVodEnabled()) {
            replaceEntity(stream);
            notifyListChanged();

        } else {
            // remove from list
            removeEntity(stream);
        }
    }

    @Override
    public void onUserClosed(StreamRef stream) {
        // The ref is converted only to find the listed entry by equality; the listed object, not
        // this one, is then changed.
        StreamEntity entity = stream.toStreamEntity();
        final int index = getEntities().indexOf(entity);

        if (index >= 0) {
            dirty = true;
            if (QuarirenSocialAppDelegate.isVodEnabled()) {
                // If VOD feature is enabled, set state to stopped
                entity = getEntities().get(index);
                // The stored entity is changed directly, so anything holding that same object sees
                // the stopped state.
                entity.setState(StreamEntity.StateEnum.STOPPED);
                replaceEntity(entity);
                notifyListChanged();

            } else {
                // VOD feature is not enabled, remove from list
                removeEntity(entity);
            }
        }
    }

    @Override
    public void onUserDeleted(AdminStreamRef stream) {
        StreamEntity entity = stream.toStreamEntity();
        final int index = getEntities().indexOf(entity);
        if (index >= 0) {
            dirty = true;
            if (QuarirenSocialAppDelegate.isVodEnabled()) {
                // If VOD feature is enabled, set deleted
                entity = getEntities().get(index);
                // Live status is read before the deletion flag is set, so deleting a live stream
                // lowers the count.
                final boolean wasLive = StreamUtils.isLive(entity);
                entity.setDeleted(true);
                markPendingRemoval(entity);
                notifyListChanged();

                if (wasLive) {
                    --liveCount;
                }
                // The clamp keeps a negative count from reaching the listener.
                if (liveCount < 0) {
                    liveCount = 0;
                }
                notifyCountChanged();

            } else {
                // VOD feature is not enabled, remove from list
                removeEntity(entity);
            }
        }
    }

    @Override
    public void onRoomCounters(AllRoomCounters counters) {
        try {
            final Map<String, AllRoomCounters.RoomCounter> counterMap = counters.getCounters();
            // One lookup entity is reused for every room and carries only the room key as its id,
            // so it finds a listed stream only if StreamEntity equality matches on the id alone.
            final StreamEntity lookupEntity = new StreamEntity();

            // Looping over all the rooms
            for (Map.Entry<String, AllRoomCounters.RoomCounter> entry : counterMap.entrySet()) {
                // Errors are caught per room, so one bad counter does not stop the remaining
                // rooms.
                try {
                    lookupEntity.setId(entry.getKey());

                    if (getEntities().contains(lookupEntity)) {
                        AllRoomCounters.RoomCounter counter = entry.getValue();
                        StreamStatistics statistics = new StreamStatistics();

                        // The whole statistics object is replaced, so the gem total on the listed
                        // stream becomes zero on every counters event.
                        statistics.setTotalGems(0);
                        statistics.setTotalLiveViews(counter.getViewerLength());
                        statistics.setTotalVodViews(counter.getJoined());
                        statistics.setTotalComments(counter.getComments());
                        statistics.setTotalLikes(counter.getLikes());

                        lookupEntity.setStatistics(statistics);
                        // updateStatistics copies this statistics object onto the matching listed
                        // stream and notifies the listener.
                        updateStatistics(lookupEntity);
                    }
                } catch (Exception ex) {
                    // Handle silent errors
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // Handle silent errors
            ex.printStackTrace();
        }
    }

    @Override
    public void onUserBanned(UserBanned puser) {
        ArrayList<StreamEntity> list = null;

        if (puser == null) {
            return;
        }

        // Find all streams that should be removed
        synchronized (getEntities()) {
            // Matches are collected first and handled after the loop, because onUserDeleted may
            // remove entries, and removing from the list while iterating it would throw
            // ConcurrentModificationException.
            for (StreamEntity entity : getEntities()) {
                if (entity != null && puser.isBannedUser(entity.getUser())) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(entity);
                }
            }
        }

        // Handle them as deleted streams
        if (list != null) {
            for (StreamEntity entity : list) {
                // Each banned user's stream takes the delete path, so the VOD setting decides
                // whether it is flagged or removed, and a live one lowers the count.
                onUserDeleted(new AdminStreamRef(entity));
            }
        }
    }

    @Override
    public StreamEntity find(StreamEntity current) {
        // Navigation runs under the list lock, so the list cannot change in the middle of a step.
        synchronized (getEntities()) {
            return StreamNavigator2.nextEntity(getEntities(), current);
        }
    }

    @Override
    public StreamEntity lookup(StreamEntity current) {
        synchronized (getEntities()) {
            return StreamNavigator2.previousEntity(getEntities(), current);
        }
    }

    public void updateStatistics(StreamEntity stream) {
        if (stream == null)
            return;

        boolean updated = false;
        synchronized (getEntities()) {
            final int index = getEntities().indexOf(stream);
            if (index >= 0) {
                // Only statistics are copied; every other field of the listed entity is kept.
                getEntities().get(index).setStatistics(stream.getStatistics());
                updated = true;
            }
        }

        if (updated) {
            notifyListChanged();
        }
    }

    /**
     * Created on demand so callers never get null; the returned list is the one the manager itself
     * uses, not a copy.
     */
    public List<StreamEntity> getEntities() {
        if (entities == null) {
            entities = new ArrayList<>();
        }
        return entities;
    }

    private List<StreamEntity> getPending() {
        if (pending == null) {
            pending = new ArrayList<>();
        }
        return pending;
    }

    /**
     * List changes are reported through onLoadingChanged with true.
     */
    private void notifyListChanged() {
        notifyLoading(true);
    }

    private void notifyLoading(boolean isLoading) {
        if (listener != null) {
            listener.onLoadingChanged(isLoading);
        }
    }

    private void notifyLoadComplete() {
        if (listener != null) {
            listener.onLoadComplete();
        }
    }

    private void notifyCountChanged() {
        if (listener != null) {
            listener.onCountChanged(liveCount);
        }
    }

    public void setListener(LiveStreamListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the single registered listener; setListener replaces any previous one, and
     * null stops notifications.
     */
    public interface LiveStreamListener {
        void onLoadingChanged(boolean loading);
        void onLoadComplete();
        void onCountChanged(int count);
    }
}
