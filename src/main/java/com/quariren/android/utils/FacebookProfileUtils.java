/*
 * Reads Facebook user JSON: getStringId insists on a string id, while parseProfile builds a
 * Profile from whatever fields are present.
 */
package com.quariren.android.utils;

import android.net.Uri;

import com.facebook.FacebookException;
import com.facebook.Profile;

import org.json.JSONObject;

public class FacebookProfileUtils {

    public static String getStringId(JSONObject jsonObject) {
        return getRequiredString(jsonObject, "id");
    }


    /**
     * Throws FacebookException when the key is absent or holds a non-string, so a numeric id such
     * as 123 is rejected.
     */
    private static String getRequiredString(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            Object jsonValue = jsonObject.opt(key);
            if (jsonValue instanceof String) {
                return (String)jsonValue;
            }
        }
        throw new FacebookException("Received an object without "+key);
    }

    /**
     * optString returns an empty string for missing keys, so absent names reach the Profile as
     * empty strings and the "link" value is parsed into the Uri.
     */
    public static Profile parseProfile(JSONObject ojson) {
        String id = ojson.optString("id");
        if (id == null) {
            return null;
        } else {
            String firstName = ojson.optString("first_name");
            String middleName = ojson.optString("middle_name");
            String lastName = ojson.optString("last_name");
            String name = ojson.optString("name");
            String pictureUrlString = ojson.optString("link");
            Uri linkUri = null;
            if (pictureUrlString != null) {
                linkUri = Uri.parse(pictureUrlString);
            }
            return new Profile(id, firstName, middleName, lastName, name, linkUri);
        }
    }
}
