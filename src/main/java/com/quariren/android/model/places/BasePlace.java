/*
 * Base place record with an id, a name and a picture holder, filled by Gson through the keys shown
 * or through the setters, and extended by Place.
 */
package com.quariren.android.model.places;

import com.google.gson.annotations.SerializedName;
import com.quariren.android.facebook.AvatarUrlBuilder;
import com.quariren.android.model.UrlHolder;

public abstract class BasePlace {

    @SerializedName("picture")
    private UrlHolder     picture;

    @SerializedName("id")
    private String        id;
    @SerializedName("name")
    private String        name;

    public UrlHolder getPicture() {
        return picture;
    }

    public void setPicture(UrlHolder picture) {
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds an avatar URL from the raw id through AvatarUrlBuilder rather than returning the id
     * itself; Place overrides this to use its picture instead.
     */
    public String getSafeId() {
        return AvatarUrlBuilder.buildAvatarUrl(id);
    }

}
