/*
 * Base of the player activities. onCreate sets the layout, lets subclasses build their views,
 * restores the stream and user, and then loads. Loading shows the private view when StreamUtils
 * reports the stream as created and starts playback otherwise. It then records the stream's user,
 * binds the stream views and tracks a view event. A missing stream shows an error toast and closes
 * the activity. The stream and user are stored as JSON in both saved state and the Intent extras,
 * so that a recreated activity sees current values.
 */
package com.quariren.android.activity.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractFacebookBaseActivity;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.StreamEvent;
import com.quariren.android.engagement.follow.FollowCache;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.utils.Logger2;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.User;

public abstract class AbsPlayerStreamActivity extends AbstractFacebookBaseActivity {
    protected StreamEntity stream;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: views must exist before loadStream, because subclass onStreamLoaded
        // code touches views built in initViews.
        setContentView(getLayoutId());

        initViews();
        restoreState(savedInstanceState);
        loadStream();
    }

    private void loadStream() {
        // Called from onCreate and from updateStream, so every update repeats the callbacks and
        // logs another view event.
        if (stream != null) {
            onStreamLoaded(stream);
            setUser(stream.getUser());

            bindStreamViews();
            trackStreamView(stream);

        } else {
            Logger2.logError("AbsPlayerStreamActivity", "STREAM CAN'T BE NULL");
            showLoadError();
        }
    }

    private void trackStreamView(StreamEntity stream) {
        try {
            // The result of this lookup is not used here. A failure goes to Crashlytics, so the
            // analytics event below still fires.
            FollowCache.getInstance().isFollowingUser(stream.getUser());
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        AnalyticsRegistry.INSTANCE.getTracker().track(new StreamEvent(StreamEvent.Action.VIEW, stream));
    }

    @CallSuper
    protected void onStreamLoaded(StreamEntity stream) {
        if (StreamUtils.isCreated(stream)) {
            showPrivateStream();
        } else {
            startPlayback(stream);
        }
    }

    protected abstract void startPlayback(@NonNull StreamEntity stream);

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void showPrivateStream();

    protected abstract void bindStreamViews();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stream != null) {
            outState.putString("K_STREAM", JsonUtils.toJson(stream));
        }
        if (user != null) {
            outState.putString("K_USER", JsonUtils.toJson(user));
        }
    }

    private void restoreState(Bundle state) {
        if (state != null && state.containsKey("K_STREAM")) {
            // Saved state takes priority over the launching Intent, so after recreation the last
            // saved stream is used.
            stream = JsonUtils.fromJson(state.getString("K_STREAM"), StreamEntity.class);
        } else {
            Intent extras = getIntent();
            if (extras != null && extras.hasExtra("com.quariren.android.EXTRA_STREAM")) {
                stream = JsonUtils.fromJson(extras.getStringExtra("com.quariren.android.EXTRA_STREAM"), StreamEntity.class);
            }
        }
        // If neither saved state nor the Intent carries a user, the user ends up null. loadStream
        // later sets it from the stream's owner.
        if (state != null && state.containsKey("com.quariren.android.EXTRA_USER")) {
            user = JsonUtils.fromJson(state.getString("com.quariren.android.EXTRA_USER"), User.class);
        } else {
            Intent extras = getIntent();
            if (extras != null && extras.hasExtra("com.quariren.android.EXTRA_USER")) {
                user = JsonUtils.fromJson(extras.getStringExtra("com.quariren.android.EXTRA_USER"), User.class);
            } else if (stream != null && user != null && user.getId() != null && user.getId().equals(stream.getUser().getId())) {
                // do nothing, user is the stream creator
            } else {
                user = null;
            }
        }
    }

    protected void updateStream(final StreamEntity stream) {
        Intent intent = getIntent();
        // Rewriting the extra means a recreation that has no saved state reads the updated stream
        // rather than the original one.
        intent.removeExtra("com.quariren.android.EXTRA_STREAM");
        intent.putExtra("com.quariren.android.EXTRA_STREAM", JsonUtils.toJson(stream));
        setIntent(intent);

        this.stream = stream;
        loadStream();
    }

    public StreamEntity getStream() {
        return stream;
    }

    private void setUser(User user) {
        Intent intent = getIntent();
        intent.removeExtra("com.quariren.android.EXTRA_USER");
        intent.putExtra("com.quariren.android.EXTRA_USER", JsonUtils.toJson(user));
        setIntent(intent);

        this.user = user;
    }

    protected User getUser2() {
        return user;
    }

    private void showLoadError() {
        // finish follows the toast, so the player never stays open without a stream.
        showToastWithDuration(R.string.an_error_occurred, 0);
        finish();
    }

}
