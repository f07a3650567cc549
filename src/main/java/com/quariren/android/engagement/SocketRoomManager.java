/*
 * Joins the socket.io chat room of the listener's current stream and turns incoming room events
 * (actions, chat messages, joins, quits, counters and stream state changes) into RoomListener
 * callbacks, while keeping a bound viewers RecyclerView adapter in step. start() acquires a
 * partial wake lock, registers with the client singleton and the local broadcast receiver, and
 * joins when a stream is already known; stop() undoes these steps. The joined flag, together with
 * the roomId and currentUser captured at join time, gates every leave and send. Changes to the
 * viewer list are moved to the main thread through RxJava, and the counters live in the stream's
 * statistics object, which RoomListener's default methods update and report.
 */
package com.quariren.android.engagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.PowerManager;
import android.support.annotation.UiThread;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.quariren.android.adapter.concurrentviewers.ConcurrentViewerRecyclerAdapter;
import com.quariren.android.adapter.concurrentviewers.ConcurrentViewerViewHolder;
import com.quariren.android.intent.SocketEventFilter;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.model.chat.AdminStreamRef;
import com.quariren.android.model.chat.AllRoomCounters;
import com.quariren.android.model.chat.CandyInfo;
import com.quariren.android.model.chat.ChatUser;
import com.quariren.android.model.chat.GiftMessage;
import com.quariren.android.model.chat.ImageMessage;
import com.quariren.android.model.chat.Notice;
import com.quariren.android.model.chat.StreamRef;
import com.quariren.android.model.chat.TextMessage;
import com.quariren.android.model.chat.TimedChatUser;
import com.quariren.android.model.chat.UserBanned;
import com.quariren.android.session.UserSession;
import com.quariren.android.socket_io.SocketIOEvents;
import com.quariren.android.socket_io.SocketIOReceiver;
import com.quariren.android.socket_io.StreamEventCallback;
import com.quariren.android.socket_io.QuarirenSocketIOClient;
import com.quariren.android.utils.BitmapUtils2;
import com.quariren.android.utils.Logger2;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.StreamEntity;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A helper class for managing interaction with {@link QuarirenSocketIOClient}.
 * Intercepts socket.io event and calls corresponding callback methods on listener.
 * Also processes answers for its requests
 */
@SuppressLint("CheckResult")
public class SocketRoomManager implements StreamEventCallback, SocketIOEvents.RoomEventListener {

    /**
     * Filter used in start() when socketReceiver is registered with the LocalBroadcastManager.
     */
    private final IntentFilter receiverFilter = new SocketEventFilter();
    /**
     * Receiver wrapped around this manager; it is registered in start() and unregistered in
     * stop(), so those two calls belong in pairs.
     */
    private final BroadcastReceiver socketReceiver = new SocketIOReceiver(this);

    /**
     * Supplies the stream and the owner flag, and receives every room callback; its default
     * methods also keep the stream statistics counters.
     */
    private final RoomListener listener;
    private final LocalBroadcastManager localBroadcastManager;
    private final PowerManager powerManager;

    /**
     * Id of the room passed to the last join attempt; leaveRoom() uses it, and isInRoom() compares
     * it with the listener's current stream id to detect a stream switch.
     */
    private String roomId;
    /**
     * User captured at join time; leave, candy and chat sends all reuse it instead of reading the
     * session again.
     */
    private CurrentUser currentUser;
    private RecyclerView viewersView;
    private ConcurrentViewerRecyclerAdapter viewersAdapter;
    private PowerManager.WakeLock wakeLock;
    /**
     * joined is true only after the client's joinRoom returned true and goes back to false only in
     * leaveRoom(); started is true between start() and stop() and blocks joins outside that
     * window.
     */
    private boolean joined = false;
    private boolean started = false;

    /**
     * Only looks up system services; nothing is registered or joined until start().
     */
    public SocketRoomManager(Activity activity, RoomListener callback) {
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        listener = callback;
    }

    /**
     * started must be set before joinRoom(), whose sanity check returns early while it is false;
     * with no stream yet, the join waits for refresh() or onConnect().
     */
    public void start() {
        acquireWakeLock();
        QuarirenSocketIOClient.getInstance().addListener(this);
        started = true;

        if (listener.getStream() != null) {
            joinRoom();
        }

        localBroadcastManager.registerReceiver(socketReceiver, receiverFilter);
    }

    /**
     * started is cleared first so that a late onConnect() cannot rejoin, and the room is left
     * while this manager is still registered with the client.
     */
    public void stop() {
        started = false;
        leaveRoom();
        QuarirenSocketIOClient.getInstance().removeListener(this);
        localBroadcastManager.unregisterReceiver(socketReceiver);
        releaseWakeLock();
    }

    /**
     * Rejoins only when a stream is known and its id no longer matches roomId, for example after
     * the listener switched to another stream.
     */
    public void refresh() {
        if (listener.getStream() == null) {
            return;
        }

        if (!isInRoom()) {
            rejoinRoom();
        }
    }

    /**
     * Leaving first resets joined; otherwise joinRoom() would return at once and keep the old
     * room.
     */
    private void rejoinRoom() {
        if (joined) {
            leaveRoom();
        }
        joinRoom();
    }

    /**
     * Case-insensitive match of the stream id against roomId; a null roomId gives false, and any
     * exception (such as a null id) is printed and also gives false, so refresh() then tries to
     * rejoin.
     */
    private boolean isInRoom() {
        boolean result = false;
        try {
            result = listener.getStream().getId().equalsIgnoreCase(roomId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void acquireWakeLock() {
        try {
            // A partial wake lock keeps the CPU running with the screen off; it is acquired
            // without a timeout and stays held until releaseWakeLock() in stop(). Failures are
            // only logged.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "liveapp:socket_room_manager");
            wakeLock.acquire();
        } catch (Exception e) {
            Logger2.error("SocketRoomManager", "Failed to acquire wake lock", e);
        }
    }

    private void releaseWakeLock() {
        try {
            // Releases the lock created by the most recent start(); null means none was ever
            // created.
            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Logger2.error("SocketRoomManager", "Failed to release wake lock", e);
        }
    }

    /**
     * Join chat room
     */
    public void joinRoom() {
        // Repeated calls while joined do nothing, so onConnect() and refresh() can call this
        // freely.
        if (joined) {
            return;
        }

        try {
            // roomId is overwritten before the checks below, so even a refused join changes it; a
            // null stream throws here and ends in the catch.
            roomId = listener.getStream().getId();
            currentUser = UserSession.getGraph().getCurrentUser();

            // sanity check
            if (TextUtils.isEmpty(roomId) || currentUser == null || currentUser.getId() == null || !started) {
                return;
            }

            // joined takes the client's result; a missing profile or avatar throws before the call
            // and leaves joined false, with the error logged below.
            joined = QuarirenSocketIOClient.getInstance().joinRoom(roomId,
                    currentUser.getId(),
                    currentUser.getDisplayName(),
                    currentUser.getProfile().getAvatar().getSmallSquare(),
                    listener.isOwner());

            // request users list with delay
            if (joined) {
                // After 500 ms, clearRoom() runs on the main thread, empties the viewer list and
                // asks the server for names; the reply comes back through onNames().
                Completable.timer(500L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::clearRoom, this::logError);
            }
        } catch (Exception e) {
            Logger2.error("SocketRoomManager", "Failed to join to socket", e);
        }
    }

    /**
     * Does nothing unless a join succeeded; it is the only place joined is reset, so leave and
     * disconnect events must come through here for a later join to proceed.
     */
    public void leaveRoom() {
        if (joined && roomId != null && currentUser != null) {
            QuarirenSocketIOClient.getInstance().leaveRoom(roomId, currentUser.getDisplayName());
            joined = false;
        }
    }

    /**
     * colorline is an ARGB int sent as four channels in the order red, green, blue, alpha; for
     * 0x80FF0000 the values passed to alphaToString are 255, 0, 0 and 128. The position is
     * optional, and likes are incremented locally only when the client reports the action as sent.
     */
    public void sendCandy(PointF point, int colorline, int candyResId) {
        if (joined && !TextUtils.isEmpty(roomId) && currentUser != null) {
            try {
                JSONObject params = new JSONObject();

                JSONArray cc = new JSONArray();
                cc.put(0, BitmapUtils2.alphaToString(Color.red(colorline)));
                cc.put(1, BitmapUtils2.alphaToString(Color.green(colorline)));
                cc.put(2, BitmapUtils2.alphaToString(Color.blue(colorline)));
                cc.put(3, BitmapUtils2.alphaToString(Color.alpha(colorline)));
                params.put("candycolor", cc);

                if (point != null) {
                    JSONArray cp = new JSONArray();
                    cp.put(0, BitmapUtils2.floatToString(point.x));
                    cp.put(1, BitmapUtils2.floatToString(point.y));
                    params.put("candyposition", cp);
                }

                params.put("candyindex", candyResId);

                if (QuarirenSocketIOClient.getInstance().sendAction(roomId,
                        currentUser.getId(),
                        currentUser.getDisplayName(),
                        currentUser.getProfile().getAvatar().getSmallSquare(),
                        "candy", params)) {
                    listener.incrementLikes();
                }
            } catch (Exception e) {
                Logger2.error("SocketRoomManager", "Failed to send candy to socket", e);
            }
        }
    }

    /**
     * Checks joined again because the 500 ms timer may fire after the room was left. The adapter
     * is emptied before names are requested because updateViewers() appends the reply rather than
     * replacing the list.
     */
    @UiThread
    private void clearRoom() throws Exception {
        if (!joined || TextUtils.isEmpty(roomId)) {
            return;
        }

        if (viewersAdapter != null) {
            viewersAdapter.clear();
        }
        QuarirenSocketIOClient.getInstance().requestNames(roomId);
    }

    /**
     * The message is echoed locally through onLocalChatMessage and counted only when the client
     * returns a non-null result; remote chat arrives through onMessage() and onChatMessage
     * instead.
     */
    public void sendChatMessage(String text) {
        if (joined && !TextUtils.isEmpty(text) && currentUser != null) {
            try {
                TextMessage message = null;
                JSONObject id = QuarirenSocketIOClient.getInstance().sendChatMessage(roomId, currentUser.getId(), currentUser.getDisplayName(),
                        currentUser.getProfile().getAvatar().getSmallSquare(), currentUser.getProfile().getLanguage(), text);
                if (id != null) {
                    message = new TextMessage(currentUser, text);
                }

                if (message != null) {
                    listener.onLocalChatMessage(message);
                    listener.incrementComments();
                }
            } catch (Exception e) {
                Logger2.error("SocketRoomManager", "Failed to send chat message to socket", e);
            }
        }
    }

    /**
     * Null until bindViewers() is called with a non-null view.
     */
    public ConcurrentViewerRecyclerAdapter getViewersAdapter() {
        return viewersAdapter;
    }

    public interface RoomViewCallback {
        void onRoomJoined();

        void onRoomLeft();
    }

    /**
     * Each call makes a new adapter; setting null first detaches the old one. Passing null clears
     * viewersView but keeps the previous adapter, which onNames() and onJoin() keep filling.
     */
    public void bindViewers(RecyclerView viewers, ConcurrentViewerViewHolder.OnAvatarClickListener onClickListener) {
        viewersView = viewers;

        if (viewersView != null) {
            viewersAdapter = new ConcurrentViewerRecyclerAdapter(onClickListener);
            viewersView.setAdapter(null);
            viewersView.setAdapter(viewersAdapter);
        }
    }

    /**
     * Only the "candy" and "share" types are handled and all others are ignored; a received candy
     * also counts as one like.
     */
    @Override
    public void onAction(Object[] args) {
        if (args == null) {
            return;
        }

        JSONObject data = (JSONObject) args[0];

        if (data != null) {
            switch (data.optString("type")) {
                case "candy":
                    CandyInfo candy = JsonUtils.fromJsonObject(data, CandyInfo.class);
                    listener.onCandyReceived(candy);
                    listener.incrementLikes();
                    break;

                case "share":
                    Notice info = JsonUtils.fromJsonObject(data, Notice.class);
                    listener.onNotice(info);
                    break;
            }
        }
    }

    /**
     * Every join raises both the total and the live view counters locally. Guests are counted but
     * only non-guests are added to the viewer list.
     */
    @Override
    public void onJoin(Object[] args) {
        if (args == null) {
            return;
        }

        try {
            JSONObject data = (JSONObject) args[0];

            if (data != null) {
                ChatUser chatUser = JsonUtils.fromJsonObject(data, ChatUser.class);
                listener.onUserJoined(chatUser);
                listener.incrementVodViews();
                listener.incrementLiveViews();

                if (chatUser != null && !chatUser.isGuest()) {
                    // Single.just with observeOn hands the new viewer to the main thread, where
                    // the adapter and view are changed.
                    Single.just(new TimedChatUser(chatUser))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::addViewer, this::logError);
                }
            }
        } catch (Exception e) {
            Logger2.error("SocketRoomManager", "Failed to receive join", e);
        }
    }

    private void logError(Throwable throwable) {
        Logger2.error("SocketRoomManager", "unexpected error", throwable);
    }

    /**
     * A "chat" message counts one comment, a "donation" also adds its amount to the gem counter,
     * an "image" only reaches the listener, and any other type is ignored.
     */
    @Override
    public void onMessage(Object[] args) {
        if (args == null) {
            return;
        }

        try {

            JSONObject data = (JSONObject) args[0];
            if (data != null) {

                switch (data.optString("type")) {
                    case "chat":
                        TextMessage parsed = JsonUtils.fromJsonObject(data, TextMessage.class);
                        listener.onChatMessage(parsed);
                        listener.incrementComments();
                        break;

                    case "donation":
                        GiftMessage gift = JsonUtils.fromJsonObject(data, GiftMessage.class);
                        listener.onGiftMessage(gift);
                        listener.addGems(gift);
                        break;

                    case "image":
                        ImageMessage image = JsonUtils.fromJsonObject(data, ImageMessage.class);
                        listener.onImageMessage(image);
                        break;
                }
            }
        } catch (Exception e) {
            Logger2.error("SocketRoomManager", "Failed to receive message", e);
        }
    }

    /**
     * Handles the reply to requestNames() from clearRoom(), but only while an adapter is bound.
     * Each entry is parsed on its own, so a bad entry is logged and skipped without losing the
     * rest; guests are dropped, and a missing "names" array ends in the outer catch.
     */
    @Override
    public void onNames(Object[] args) {
        if (args == null) {
            return;
        }

        try {
            JSONObject data = (JSONObject) args[0];
            if (data != null && viewersAdapter != null) {
                JSONArray namesJson = data.getJSONArray("names");
                List<TimedChatUser> filtered = new ArrayList<>();
                for (int i = 0; i < namesJson.length(); i++) {
                    try {
                        TimedChatUser viewer = JsonUtils.fromJsonObject(namesJson.getJSONObject(i), TimedChatUser.class);
                        if (!viewer.isGuest()) {
                            filtered.add(viewer);
                        }
                    } catch (Exception e) {
                        Logger2.error("SocketRoomManager", "Failed to parse concurrent viewer", e);
                    }
                }
                Single.just(filtered)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateViewers, this::logError);
            }
        } catch (Exception e) {
            Logger2.error("SocketRoomManager", "Failed to receive names", e);
        }
    }

    /**
     * Appends, so the list is only correct if clearRoom() has emptied it first.
     */
    private void updateViewers(List<TimedChatUser> users) {
        if (viewersAdapter != null) {
            viewersAdapter.addAll(users);
        }
    }

    /**
     * Scrolls to the first position after adding, even when user is null.
     */
    private void addViewer(TimedChatUser user) {
        if (viewersAdapter != null && user != null) {
            viewersAdapter.add(user);
        }
        if (viewersView != null) {
            viewersView.smoothScrollToPosition(0);
        }
    }

    /**
     * Runs on the main thread, posted from onQuit() for non-guest users only.
     */
    private void removeViewer(TimedChatUser user) {
        if (viewersAdapter != null) {
            viewersAdapter.remove(user);
        }
    }

    /**
     * A counter missing from the payload reads as -1 and is skipped. Comments, likes and total
     * views are only ever raised, so local increments are never lowered by an older server value;
     * live views are taken whenever they differ, so they can fall; gems are taken when greater or
     * equal, so an equal value still fires onGemsChanged. Example: local likes 12 and server 10
     * are ignored, while server 15 sets 15 and calls onLikesChanged(15).
     */
    @Override
    public void onRoomCounters(Object[] args) {
        if (args == null) {
            return;
        }

        JSONObject data = (JSONObject) args[0];
        if (data != null && data.has("counters")) {

            try {
                JSONObject counters = data.getJSONObject("counters");

                int totalMessages = counters.optInt("comments", -1);
                int totalLikes = counters.optInt("likes", -1);
                int totalViewers = counters.optInt("joined", -1);
                int currentViewers = counters.optInt("length", -1);
                int totalGems = counters.optInt("diamonds", -1);
                // Example: length 5 with broadcaster true gives 4 live viewers; length 0 stays 0.
                if (counters.optBoolean("broadcaster") && currentViewers > 0) {
                    currentViewers--; // don't count broadcaster as viewer
                }

                // A null stream or statistics throws here, and the exception is logged by the
                // catch below.
                if (totalMessages >= 0 && totalMessages > listener.getStream().getStatistics().getTotalComments()) {
                    listener.getStream().getStatistics().setTotalComments(totalMessages);
                    listener.onCommentsChanged(totalMessages);
                }
                if (totalLikes >= 0 && totalLikes > listener.getStream().getStatistics().getTotalLikes()) {
                    listener.getStream().getStatistics().setTotalLikes(totalLikes);
                    listener.onLikesChanged(totalLikes);
                }
                if (totalViewers >= 0 && totalViewers > listener.getStream().getStatistics().getTotalVodViews()) {
                    listener.getStream().getStatistics().setTotalVodViews(totalViewers);
                    listener.onVodViewsChanged(totalViewers);
                }
                if (currentViewers >= 0 && currentViewers != listener.getStream().getStatistics().getTotalLiveViews()) {
                    listener.getStream().getStatistics().setTotalLiveViews(currentViewers);
                    listener.onLiveViewsChanged(currentViewers);
                }
                if (totalGems >= 0 && totalGems >= listener.getStream().getStatistics().getTotalGems()) {
                    listener.getStream().getStatistics().setTotalGems(totalGems);
                    listener.onGemsChanged(totalGems);
                }

            } catch (Exception e) {
                Logger2.error("SocketRoomManager", "Failed to receive room counters", e);
            }
        }
    }

    @Override
    public void onAllRoomCounters(AllRoomCounters data) {
    }

    /**
     * The raw JSON is passed on unchanged and the listener decides what a mute means.
     */
    @Override
    public void onMute(Object[] args) {
        if (args == null) {
            return;
        }

        try {
            JSONObject data = (JSONObject) args[0];

            if (data != null) {
                listener.onMute(data);
            }
        } catch (Exception e) {
            Logger2.error("SocketRoomManager", "Failed to receive mute", e);
        }
    }

    @Override
    public void onKick(Object[] args) {
    }

    /**
     * Forwards the raw leave payload to the listener; viewer counts and the viewer list are
     * handled by onQuit(), not here.
     */
    @Override
    public void onLeave(Object[] args) {
        if (args == null) {
            return;
        }

        try {
            JSONObject data = (JSONObject) args[0];

            if (data != null) {
                listener.onLeave(data);
            }
        } catch (Exception e) {
            Logger2.error("SocketRoomManager", "Failed to receive kick", e);
        }
    }

    @Override
    public void onUnblock(Object[] args) {
        if (args == null) {
            return;
        }

        try {
            JSONObject data = (JSONObject) args[0];

            if (data != null) {
                listener.onUnblock(data);
            }
        } catch (Exception e) {
            Logger2.error("SocketRoomManager", "Failed to receive unblock", e);
        }
    }

    /**
     * This, onDisconnect() and onError() all call leaveRoom() so that joined is reset and the next
     * onConnect() can join again.
     */
    @Override
    public void onDisconnected() {
        leaveRoom();
    }

    /**
     * Rejoins on every connect or reconnect; this only succeeds while started and while the
     * listener has a stream.
     */
    @Override
    public void onConnect(Object[] args) {
        joinRoom();
    }

    @Override
    public void onDisconnect(Object[] args) {
        leaveRoom();
    }

    @Override
    public void onError(Object[] args) {
        leaveRoom();
    }

    /**
     * The current user's own quit is ignored so it does not lower the live count. Guests lower the
     * count but are never removed from the list, since they were never added.
     */
    @Override
    public void onQuit(Object[] args) {
        if (args == null) {
            return;
        }

        try {
            JSONObject data = (JSONObject) args[0];

            if (data != null) {
                TimedChatUser chatUser = JsonUtils.fromJsonObject(data, TimedChatUser.class);
                if (chatUser != null && !UserSession.isCurrentUserId(chatUser.getUserId())) {
                    listener.decrementLiveViews();
                    if (!chatUser.isGuest()) {
                        Single.just(chatUser)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::removeViewer, this::logError);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error("SocketRoomManager", "Failed to receive leave", e);
        }
    }

    /**
     * Stream state events are passed to the listener unchanged.
     */
    @Override
    public void onStreamLive(StreamEntity stream) {
        listener.onStreamLive(stream);
    }

    @Override
    public void onStreamClosed(StreamRef stream) {
        listener.onStreamClosed(stream);
    }

    @Override
    public void onStreamDeleted(AdminStreamRef stream) {
        listener.onStreamDeleted(stream);
    }

    @Override
    public void onStreamSaved(StreamEntity stream) {
        listener.onStreamSaved(stream);
    }

    @Override
    public void onUserBanned(UserBanned username) {
        listener.onUserBanned(username);
    }

    /**
     * Each default method reads a counter from the stream statistics, writes the new value back
     * and reports it; a missing stream or statistics object is logged instead of thrown.
     */
    public interface RoomListener {
        default void incrementComments() {
            try {
                int newValue = getStream().getStatistics().getTotalComments() + 1;
                getStream().getStatistics().setTotalComments(newValue);
                onCommentsChanged(newValue);
            } catch (Exception e) {
                Logger2.error("SocketRoomManager", "Failed to increase message counter", e);
            }
        }

        default void incrementLikes() {
            try {
                int newValue = getStream().getStatistics().getTotalLikes() + 1;
                getStream().getStatistics().setTotalLikes(newValue);
                onLikesChanged(newValue);
            } catch (Exception e) {
                Logger2.error("SocketRoomManager", "Failed to increase likes counter", e);
            }
        }

        default void incrementVodViews() {
            try {
                int newValue = getStream().getStatistics().getTotalVodViews() + 1;
                getStream().getStatistics().setTotalVodViews(newValue);
                onVodViewsChanged(newValue);
            } catch (Exception e) {
                Logger2.error("SocketRoomManager", "Failed to increase total viewers counter", e);
            }
        }

        default void incrementLiveViews() {
            try {
                int newValue = getStream().getStatistics().getTotalLiveViews() + 1;
                getStream().getStatistics().setTotalLiveViews(newValue);
                onLiveViewsChanged(newValue);
            } catch (Exception e) {
                Logger2.error("SocketRoomManager", "Failed to increase current viewers counter", e);
            }
        }

        /**
         * Floors at zero: a live count of 0 stays 0 and no callback fires.
         */
        default void decrementLiveViews() {
            try {
                int oldValue = getStream().getStatistics().getTotalLiveViews();
                if (oldValue > 0) {
                    oldValue--;
                    getStream().getStatistics().setTotalLiveViews(oldValue);
                    onLiveViewsChanged(oldValue);
                }

            } catch (Exception e) {
                Logger2.error("SocketRoomManager", "Failed to decrease current viewers counter", e);
            }
        }

        /**
         * The gift amount is added to the current gem total and the sum is narrowed to int by the
         * cast; a null gift throws and is logged.
         */
        default void addGems(GiftMessage gift) {
            try {
                int oldValue = (int) (getStream().getStatistics().getTotalGems() + gift.getAmount());
                getStream().getStatistics().setTotalGems(oldValue);
                onGemsChanged(oldValue);

            } catch (Exception e) {
                Logger2.error("SocketRoomManager", "Failed to increase total diamonds counter", e);
            }
        }

        /**
         * Sent to the client's joinRoom as the owner flag of the joining user.
         */
        boolean isOwner();

        /**
         * May return null before a stream is known; start() and refresh() check for that, and most
         * other uses fall into a catch.
         */
        StreamEntity getStream();

        void onCommentsChanged(long commentsCount);

        void onLikesChanged(long likesCount);

        void onVodViewsChanged(long totalViewsCount);

        void onLiveViewsChanged(long currentViewsCount);

        void onGemsChanged(long gemsCount);

        void onImageMessage(ImageMessage imageMessage);

        void onChatMessage(TextMessage message);

        void onLocalChatMessage(TextMessage message);

        void onNotice(Notice info);

        void onCandyReceived(CandyInfo candyInfo);

        void onGiftMessage(GiftMessage giftMessage);

        void onUserJoined(ChatUser chatUser);

        void onStreamLive(StreamEntity stream);

        void onStreamClosed(StreamRef stream);

        void onStreamDeleted(AdminStreamRef stream);

        void onStreamSaved(StreamEntity stream);

        void onUserBanned(UserBanned username);

        void onLeave(JSONObject message);

        void onMute(JSONObject message);

        void onUnblock(JSONObject message);
    }
}
