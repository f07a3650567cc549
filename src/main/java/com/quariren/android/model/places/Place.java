/*
 * Place parsed from an org.json object through a private builder, which requires a non-empty id
 * and name and reads the picture only when parsing it succeeds. Its avatar URL comes from that
 * picture rather than from the base class's URL builder, and its initial is the first character of
 * its name.
 */
package com.quariren.android.model.places;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.model.UrlHolder;
import com.quariren.android.utils.Logger2;

import org.json.JSONObject;

public class Place extends BasePlace {

    public static Place fromJson(JSONObject json) {
        // optString returns an empty string for a missing key, so a place lacking either id or
        // name yields null instead of a Place, and callers must handle null.
        if (TextUtils.isEmpty(json.optString("id")) || TextUtils.isEmpty(json.optString("name"))) return null;

        Logger2.log("TEST", "place "+ json);
        return new Builder()
                .setName(json.optString("name"))
                .setId(json.optString("id"))
                .setPictureFromJson(json.optJSONObject("picture"))
                .build();
    }

    public String getInitial() {
        String name = getName();
        // Example: name "Cafe" gives "C", while a null or empty name gives null.
        return  !TextUtils.isEmpty(name) ? name.substring(0, 1) : null;
    }

    @Override
    public String getSafeId() {
        // No URL when no picture is set, as fromJson leaves it unset when the picture is missing
        // or parsing it threw; the avatar then shows its placeholder.
        UrlHolder picture = getPicture();
        return picture != null ? picture.getUrl() : null;
    }

    private static class Builder {
        private String name;
        private String id;
        private UrlHolder picture;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setPictureFromJson(JSONObject json) {
            try {
                // A missing picture key hands null to UrlHolder.parse; anything parse throws is
                // logged to Crashlytics and swallowed, which leaves picture null while the place
                // is still built.
                setPicture(UrlHolder.parse(json));
            } catch (Exception e) {
                Crashlytics.logException(e);

            }
            return this;
        }

        private Builder setPicture(UrlHolder picture) {
            this.picture = picture;
            return this;
        }

        public Place build() {
            Place place = new Place();
            place.setName(this.name);
            place.setId(this.id);
            place.setPicture(this.picture);
            return place;
        }
    }
}
