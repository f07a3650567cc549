/*
 * Keeps the stream that a recorder screen creates or edits, and sends create, modify, keep and
 * delete calls to the stream repository. createStream and updateStream store the caller's message
 * bundle and read the title and tags from it. They wrap the caller's callback so the activity
 * records the returned entity before passing the response on; on failure it shows a dialog or
 * toast and clears the live flag before the caller's onFailure runs. The created stream, shown
 * stream and message bundle are written as shared state into both save bundles and read back in
 * restoreState. A posted tweet's id is kept in the message bundle so a subclass can delete that
 * tweet when the stream is deleted.
 */
package com.quariren.android.activity.recorder;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.AlertDialog;

import com.quariren.android.R;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.StreamEvent;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.session.UserSession;
import com.quariren.android.social.TwitterManager;
import com.quariren.android.social.listeners.TwitterCallback;
import com.quariren.android.social.listeners.UserCallback;
import com.quariren.android.utils.PreferencesUtils;
import com.quariren.android.utils.ScreenUtils;
import com.quariren.android.utils.Toaster;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.exceptions.UserAlreadyHasLiveStreamException;
import com.quariren.domain.repository.StreamRepository;
import com.quariren.sdk.model.CreateStreamEntity;
import com.quariren.sdk.model.StreamEntity;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Custom root activity for recording activities.
 */
public abstract class AbstractRecorderApiActivity extends AbstractRecorderStreamActivity implements UserCallback {
    /**
     * Keys under which the message bundle and the two entities are saved; restoreState reads the
     * same keys.
     */
    private static final String K_MESSAGE_BUNDLE = "k_message_bundle";
    private static final String K_STREAM_CREATE = "k_stream_create";
    private static final String K_STREAM_SHOW = "k_stream_show";

    /**
     * Entity returned by a create call; its stream id is what save, delete and thumbnail upload
     * act on.
     */
    private CreateStreamEntity createdStream;
    /**
     * Entity from an update or from setStreamEntity; clearStaleStream sets it to null whenever a
     * newly stored id differs from its own.
     */
    private StreamEntity shownStream;

    /**
     * Built once per activity instance, from the session graph, when the field is initialised.
     */
    private StreamRepository streamRepository = StreamRepository.Factory.create(UserSession.getGraph());
    /**
     * Last bundle passed to createStream or updateStream; it also carries the tweet status id that
     * onUserSuccess adds and deleteSharedStatus reads.
     */
    private Bundle messageBundle;

    @Override
    public CreateStreamEntity getCreateStreamEntity() {
        return createdStream;
    }

    @Override
    public StreamEntity getStreamEntity() {
        return shownStream;
    }

    /**
     * Returns the field itself, so a caller that edits the bundle changes the activity's state.
     */
    public Bundle requestDiscard() {
        return messageBundle;
    }

    /**
     * The repository call, the delete event and deleteSharedStatus all run at once, without
     * waiting for the server; when finish is true, either callback outcome closes the activity.
     */
    public void deleteStream(String streamId, final boolean finish) {
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                finishIfRequested(null, finish);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                finishIfRequested(null, finish);
            }
        };
        streamRepository.deleteStream(streamId, callback);
        AnalyticsRegistry.INSTANCE.getTracker().track(new StreamEvent(StreamEvent.Action.DELETE, null));

        deleteSharedStatus();
    }

    @Override
    public void onDeleteRequested(boolean finish) {
        // With no created stream there is nothing on the server to delete, so only the finish
        // request is honoured.
        if (createdStream != null) {
            deleteStream(createdStream.getStreamId(), finish);
        } else if (finish) {
            finish();
        }
    }

    @Override
    public void onSaveRequested(boolean finish) {
        // Same pattern as delete: keepStream is asked to keep the created stream, otherwise the
        // method only finishes if asked.
        if (createdStream != null) {
            stopStream(createdStream.getStreamId(), finish);
        } else if (finish) {
            finish();
        }
    }

    /**
     * Both callbacks end in finishIfRequested, so the activity closes only when finish is true.
     */
    public void stopStream(String streamId, final boolean finish) {
        Callback<StreamEntity> callback = new Callback<StreamEntity>() {
            @Override
            public void onResponse(Call<StreamEntity> call, Response<StreamEntity> response) {
                finishIfRequested(null, finish);
            }

            @Override
            public void onFailure(Call<StreamEntity> call, Throwable t) {
                finishIfRequested(null, finish);
            }
        };
        streamRepository.keepStream(streamId, callback);
    }

    public void finishIfRequested(StreamEntity streamEntity, boolean finish) {
        if (finish) {
            finish();
        }
    }

    @Override
    protected Bundle onRecoverySent() {
        // Adds the same three entries that onSaveInstanceState writes to the parent's bundle, so
        // either bundle can be passed to restoreState.
        Bundle outState = super.onRecoverySent();
        if (messageBundle != null) {
            outState.putBundle(K_MESSAGE_BUNDLE, messageBundle);
        }
        if (createdStream != null) {
            // Entities are stored as JSON strings, and restoreState parses them back with
            // JsonUtils.fromJson into the matching class.
            outState.putString(K_STREAM_CREATE, JsonUtils.toJson(createdStream));
        }
        if (shownStream != null) {
            outState.putString(K_STREAM_SHOW, JsonUtils.toJson(shownStream));
        }
        return outState;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (messageBundle != null) {
            outState.putBundle(K_MESSAGE_BUNDLE, messageBundle);
        }
        if (createdStream != null) {
            outState.putString(K_STREAM_CREATE, JsonUtils.toJson(createdStream));
        }
        if (shownStream != null) {
            outState.putString(K_STREAM_SHOW, JsonUtils.toJson(shownStream));
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // A null bundle leaves all three fields as they are; each key is read only when present,
        // so a missing entry keeps the current value instead of setting it to null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(K_MESSAGE_BUNDLE)) {
                messageBundle = savedInstanceState.getBundle(K_MESSAGE_BUNDLE);
            }
            if (savedInstanceState.containsKey(K_STREAM_CREATE)) {
                createdStream = JsonUtils.fromJson(
                        savedInstanceState.getString(K_STREAM_CREATE), CreateStreamEntity.class);
            }
            if (savedInstanceState.containsKey(K_STREAM_SHOW)) {
                shownStream = JsonUtils.fromJson(
                        savedInstanceState.getString(K_STREAM_SHOW), StreamEntity.class);
            }
        }
    }

    @Override
    public void createStream(final Bundle messageBundle, boolean isLive, final Callback<CreateStreamEntity> callback) {
        // The bundle is stored before the isLive2() guard, so even a call that sends no request
        // replaces messageBundle.
        this.messageBundle = messageBundle;
        String title = messageBundle.getString("com.quariren.android.BUNDLE_STREAM_TITLE");
        List<String> tags = messageBundle.getStringArrayList("com.quariren.android.BUNDLE_STREAM_TAGS_NAMES");
        // Missing tags become a one-element list holding an empty string, not an empty list.
        if (tags == null) {
            tags = Collections.singletonList("");
        }

        // The device id comes from shared preferences and defaults to 1 when none has been stored.
        Long deviceId = PreferencesUtils.getPreferences(this).getLong("com.quariren.android.BUNDLE_STREAM_DEVICE_ID", 1L);

        // Live path: when isLive2() already returns true, the method returns with no request and
        // the caller's callback is never called; otherwise it marks the activity live and shows a
        // blocking progress that this class hides only on failure.
        if (isLive) {
            if (isLive2()) {
                return;
            }
            setLive(true);
            ScreenUtils.showBlockingProgress(this);

            Callback<CreateStreamEntity> responseCallback = new Callback<CreateStreamEntity>() {
                @Override
                public void onResponse(Call<CreateStreamEntity> call, Response<CreateStreamEntity> response) {
                    // A successful status with a null body still counts as a failure, so the
                    // caller gets onFailure with ErrorMapper's null-pointer error; a non-success
                    // status goes through ErrorMapper.fromResponse.
                    if (response.isSuccessful()) {
                        CreateStreamEntity stream = response.body();
                        if (stream != null) {
                            // The entity is stored before the caller's onResponse runs, so the
                            // caller can already read it through getCreateStreamEntity.
                            onStreamCreated(stream);
                            callback.onResponse(call, response);
                        } else {
                            onFailure(call, ErrorMapper.nullPointerFor(CreateStreamEntity.class));
                        }
                    } else {
                        onFailure(call, ErrorMapper.fromResponse(response));
                    }
                }

                @Override
                public void onFailure(Call<CreateStreamEntity> call, Throwable t) {
                    // Hides the progress first, then reports the error (which ends with
                    // setLive(false)), then forwards the error to the caller.
                    ScreenUtils.hideBlockingProgress(AbstractRecorderApiActivity.this);
                    handleError(t);
                    callback.onFailure(call, t);
                }
            };

            streamRepository.createStream(title, tags, deviceId, responseCallback);

        } else {
            // Non-live path sends the same create request without the isLive2() guard or the
            // progress, and stores the result through onStreamRestored.
            Callback<CreateStreamEntity> responseCallback = new Callback<CreateStreamEntity>() {
                @Override
                public void onResponse(Call<CreateStreamEntity> call, Response<CreateStreamEntity> response) {
                    if (response.isSuccessful()) {
                        CreateStreamEntity stream = response.body();
                        if (stream != null) {
                            onStreamRestored(stream);
                            callback.onResponse(call, response);
                        } else {
                            onFailure(call, ErrorMapper.nullPointerFor(CreateStreamEntity.class));
                        }
                    } else {
                        onFailure(call, ErrorMapper.fromResponse(response));
                    }
                }

                @Override
                public void onFailure(Call<CreateStreamEntity> call, Throwable t) {
                    handleError(t);
                    callback.onFailure(call, t);
                }
            };

            streamRepository.createStream(title, tags, deviceId, responseCallback);
        }
    }

    @Override
    public void updateStream(final Bundle messageBundle, final boolean isLive, final Callback<StreamEntity> callback) {
        this.messageBundle = messageBundle;
        String streamId = messageBundle.getString("com.quariren.android.BUNDLE_STREAM_ID", "");
        String title = messageBundle.getString("com.quariren.android.BUNDLE_STREAM_TITLE");
        List<String> tags = messageBundle.getStringArrayList("com.quariren.android.BUNDLE_STREAM_TAGS_NAMES");
        if (tags == null) {
            tags = Collections.singletonList("");
        }

        // Mirrors the live create path: isLive2() guard, live flag, blocking progress, then
        // modifyStream with the bundle's stream id.
        if (isLive) {
            if (isLive2()) {
                return;
            }
            setLive(true);
            ScreenUtils.showBlockingProgress(this);

            Callback<StreamEntity> responseCallback = new Callback<StreamEntity>() {
                @Override
                public void onResponse(Call<StreamEntity> call, Response<StreamEntity> response) {
                    if (response.isSuccessful()) {
                        StreamEntity stream = response.body();
                        if (stream != null) {
                            // Stores the shown stream, then runs onStreamCreated on the current
                            // created entity, which checks the shown stream again against the
                            // created id.
                            onStreamReceived(stream);
                            callback.onResponse(call, response);
                        } else {
                            onFailure(call, ErrorMapper.nullPointerFor(StreamEntity.class));
                        }
                    } else {
                        onFailure(call, ErrorMapper.fromResponse(response));
                    }
                }

                @Override
                public void onFailure(Call<StreamEntity> call, Throwable t) {
                    ScreenUtils.hideBlockingProgress(AbstractRecorderApiActivity.this);
                    // handleFailure only delegates to handleError, so update failures get the same
                    // dialog or toast and the same live-flag reset as create failures.
                    handleFailure(t);
                    callback.onFailure(call, t);
                }
            };

            streamRepository.modifyStream(streamId, title, tags, responseCallback);

        } else {
            Callback<StreamEntity> responseCallback = new Callback<StreamEntity>() {
                @Override
                public void onResponse(Call<StreamEntity> call, Response<StreamEntity> response) {
                    if (response.isSuccessful()) {
                        StreamEntity stream = response.body();
                        if (stream != null) {
                            // The non-live update only replaces the shown stream; it does not
                            // touch the live flag or createdStream.
                            setShownStream(stream);
                            callback.onResponse(call, response);
                        } else {
                            onFailure(call, ErrorMapper.nullPointerFor(StreamEntity.class));
                        }
                    } else {
                        onFailure(call, ErrorMapper.fromResponse(response));
                    }
                }

                @Override
                public void onFailure(Call<StreamEntity> call, Throwable t) {
                    handleFailure(t);
                    callback.onFailure(call, t);
                }
            };

            streamRepository.modifyStream(streamId, title, tags, responseCallback);
        }
    }

    /**
     * onStreamCreated and onStreamRestored do the same thing: store the entity and drop a shown
     * stream whose id no longer matches it.
     */
    public void onStreamCreated(CreateStreamEntity stream) {
        this.createdStream = stream;
        clearStaleStream(createdStream.getStreamId());
    }

    public void onStreamRestored(CreateStreamEntity stream) {
        this.createdStream = stream;
        clearStaleStream(createdStream.getStreamId());
    }

    /**
     * Only UserAlreadyHasLiveStreamException gets a dialog; every other error gets a generic
     * toast, and both cases end with setLive(false).
     */
    public void handleError(Throwable throwable) {
        if (throwable instanceof UserAlreadyHasLiveStreamException) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.user_already_has_live_stream_exception_message)
                    .setPositiveButton(R.string.word_OK, null)
                    .show();
        } else {
            Toaster.showToast(this, R.string.an_error_occurred);
        }
        setLive(false);
    }

    /**
     * Stores the entity and then compares it with its own id, so setting a stream never clears it
     * right away.
     */
    @Override
    public void setStreamEntity(StreamEntity streamEntity) {
        shownStream = streamEntity;
        clearStaleStream(shownStream.getId());
    }

    protected void setShownStream(StreamEntity stream) {
        this.shownStream = stream;
        clearStaleStream(shownStream.getId());
    }

    /**
     * Called only from the live update path, after a successful response with a non-null body.
     */
    private void onStreamReceived(StreamEntity stream) {
        this.shownStream = stream;
        clearStaleStream(shownStream.getId());
        onStreamCreated(getCreateStreamEntity());
    }

    private void handleFailure(Throwable t) {
        handleError(t);
    }

    @CallSuper
    public void uploadThumbnail(byte[] thumbnailData) {
        // Needs a created stream: getCreateStreamEntity() must be non-null before this runs, and
        // no callback is passed, so this method does not see the upload result.
        String streamId = getCreateStreamEntity().getStreamId();
        streamRepository.uploadCoverImage(streamId, thumbnailData, null);
    }

    /**
     * Example: the shown stream has id "s1" and a new id "s2" arrives, so shownStream becomes
     * null; equal ids or no shown stream leave it unchanged.
     */
    private void clearStaleStream(String streamId) {
        boolean hasToClear = shownStream != null && !shownStream.getId().equals(streamId);
        if (hasToClear) {
            shownStream = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed on pause and added again on resume, so Twitter callbacks reach
        // the activity only while it is resumed.
        TwitterManager.getInstance().removeListener((TwitterCallback) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TwitterManager.getInstance().addListener(this);
    }

    @Override
    public void onUserSuccess(Result<com.twitter.sdk.android.core.models.Tweet> result) {
        // Stores the posted tweet's id under the key that deleteSharedStatus looks for; it is
        // dropped when no bundle has been set yet.
        if (messageBundle != null) {
            messageBundle.putLong("com.quariren.android.BUNDLE_SHARE_TWITTER_STATUS_ID", result.data.id);
        }
    }

    /**
     * The remaining Twitter callbacks do nothing here.
     */
    @Override
    public void onUserFailure(final TwitterException exception) {
    }

    @Override
    public void onFollowFailure(TwitterException exception) {
    }

    @Override
    public void onFollowSuccess(Result<com.twitter.sdk.android.core.models.Tweet> result) {
    }

    /**
     * Called by deleteStream right after the repository delete starts, to undo anything shared for
     * the stream.
     */
    protected abstract void deleteSharedStatus();
}
