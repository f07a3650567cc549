/*
 * Contract through which a stream-settings screen exposes and updates its share mode, selected
 * ids, place, tags, tag text, whitelist and search query. It also starts stream creation or
 * update. Both of these take tracking data and a video flag and report asynchronously through a
 * Retrofit callback, typed to CreateStreamEntity for creation and StreamEntity for updates.
 */
package com.quariren.android.fragment.recorder;

import android.os.Bundle;

import com.quariren.android.configuration.model.Channel;
import com.quariren.android.model.places.Place;
import com.quariren.sdk.model.CreateStreamEntity;
import com.quariren.sdk.model.StreamEntity;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Contract for stream settings.
 */
public interface StreamSettingsView {
    int getShareMode();
    void setShareMode(int mode);
    boolean isSearchActive();

    String getStreamType();

    boolean isUnrestricted();

    Collection<Long> getSelectedIds();
    void setSelectedIds(Collection<Long> ids);
    void setPlace(Place place);
    Place getPlace();
    void setTags(Set<String> tags);
    Set<String> getTags();
    boolean isTagged();
    CharSequence getTagText();
    void setTagText(CharSequence tagText);
    boolean isWhitelisted();
    List<Channel> getWhitelist();
    void setWhitelist(List<Channel> whitelist);
    CreateStreamEntity getCreateStreamEntity();

    void createStream(Bundle trackData, boolean isVideoStream, retrofit2.Callback<CreateStreamEntity> callback);
    void updateStream(Bundle trackData, boolean isVideoStream, retrofit2.Callback<StreamEntity> callback);

	void setQuery(String s);
}
