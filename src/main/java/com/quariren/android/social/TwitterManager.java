/*
 * Wraps the Twitter SDK for login, logout, posting and deleting tweets, and tweeting with an
 * image. Outcomes go to registered TwitterCallback listeners. One shared instance keeps the
 * listener list, and each notify method calls only listeners of the matching subtype:
 * SessionCallback for login and logout, TweetCallback for media upload, UserCallback for status
 * post and delete. Requests use the API client of the active session and finish asynchronously
 * through SDK callbacks. Tweeting an image writes the bytes to a file on a background task,
 * uploads it, posts the status with the returned media id, then deletes the file.
 */
package com.quariren.android.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.social.listeners.SessionCallback;
import com.quariren.android.social.listeners.TweetCallback;
import com.quariren.android.social.listeners.TwitterCallback;
import com.quariren.android.social.listeners.UserCallback;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TwitterManager {

    private static TwitterManager instance;

    /**
     * Listeners in insertion order with no duplicates. addListener recreates the list if it is
     * ever null.
     */
    private List<TwitterCallback> listeners = new ArrayList<>();

    /**
     * Created once by getSessionCallback and reused for every login.
     */
    private Callback<TwitterSession> sessionCallback;
    private TwitterAuthClient authClient;

    public static TwitterManager getInstance() {
        if (instance == null) {
            instance = new TwitterManager();
        }
        return instance;
    }

    /**
     * Created on first use and then reused, so every onActivityResult call reaches the same
     * client.
     */
    public TwitterAuthClient getAuthClient() {
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        return authClient;
    }

    /**
     * Built from getSession, which is null when no unexpired session exists.
     */
    private TwitterApiClient getApiClient() {
        return Twitter.getApiClient(getSession());
    }

    public boolean isLoggedIn() {
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        // Logged in means an active session whose auth token exists and has not expired.
        // getSession returns null otherwise, even when an expired session is still stored.
        return (session != null && session.getAuthToken() != null && !session.getAuthToken().isExpired());
    }

    public TwitterSession getSession() {
        if (!isLoggedIn()) {
            return null;
        }
        return Twitter.getSessionManager().getActiveSession();
    }

    private Callback<TwitterSession> getSessionCallback() {
        if (sessionCallback == null) {
            sessionCallback = new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterManager.this.notifyLogin(result.data);
                }

                @Override
                public void failure(TwitterException e) {
                    // A failed login still reports through onResult, with whatever session is
                    // currently valid (possibly null). Listeners therefore get the same method on
                    // success and failure.
                    TwitterManager.this.notifyLogin(TwitterManager.this.getSession());
                }
            };
        }
        return sessionCallback;
    }

    public void removeListener(TwitterCallback callback) {
        // A null callback, or one that was never added, is ignored.
        if (callback == null) {
            return;
        }
        if (listeners == null) {
            return;
        }
        if (listeners.contains(callback)) {
            listeners.remove(callback);
        }
    }

    public void addListener(TwitterCallback callback) {
        if (callback == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void logout() {
        Twitter.logOut();
        // Listeners see a logout as SessionCallback.onCancel.
        notifyLogout();
    }

    public void login(Activity activity) {
        Twitter.logIn(activity, getSessionCallback());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getAuthClient().onActivityResult(requestCode, resultCode, data);
    }

    private void notifyLogout() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (TwitterCallback callback : listeners) {
            if (callback instanceof SessionCallback) {
                SessionCallback sessionCallback = (SessionCallback) callback;
                sessionCallback.onCancel();
            }
        }
    }

    private void notifyLogin(TwitterSession session) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (TwitterCallback callback : listeners) {
            if (callback instanceof SessionCallback) {
                SessionCallback sessionCallback = (SessionCallback) callback;
                sessionCallback.onResult(session);
            }
        }
    }

    /**
     * A null mediaId posts text only. The outcome goes to UserCallback.onUserSuccess or
     * onUserFailure.
     */
    public void updateStatus(String status, String mediaId) {
        getApiClient().getStatusesService()
                .update(status, null, null, null, null, null, null,
                        false, mediaId)
                .enqueue(new Callback<Tweet>() {
                    @Override
                    public void success(Result<Tweet> result) {
                        notifyStatusUpdated(result);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        notifyStatusUpdateFailed(e);
                    }
                });
    }

    /**
     * Deletion outcomes are reported through UserCallback.onFollowSuccess and onFollowFailure.
     */
    public void deleteStatus(long tweetId) {
        getApiClient().getStatusesService()
                .destroy(tweetId, false)
                .enqueue(new Callback<Tweet>() {
                    @Override
                    public void success(Result<Tweet> result) {
                        notifyStatusDeleted(result);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        notifyStatusDeleteFailed(e);
                    }
                });
    }

    public void tweetWithImage(String status, byte[] bytes) {
        // The upload starts only after the file is written. If writing fails, nothing is posted
        // and no listener is told.
        saveImageToFile(bytes, file -> uploadImage(status, file));
    }

    private void uploadImage(final String status, final File imageFile) {
        // A missing or empty file is removed if present, and the status is posted without an
        // image, so the tweet still goes out.
        if (!imageFile.exists() || imageFile.length() <= 0) {
            if (imageFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                imageFile.delete();
            }
            updateStatus(status, null);
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);
        getApiClient().getMediaService()
                .upload(body, null, null)
                .enqueue(new Callback<Media>() {
                    @Override
                    public void success(Result<Media> result) {
                        notifyMediaUploaded(result);
                        // Posts with the id returned by the upload, then deletes the temporary
                        // file. The failure branch posts the text alone, so each upload attempt is
                        // followed by one status update.
                        updateStatus(status, result.data.mediaIdString);
                        if (imageFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            imageFile.delete();
                        }
                    }

                    @Override
                    public void failure(TwitterException e) {
                        notifyMediaUploadFailed(e);
                        updateStatus(status, null);
                        if (imageFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            imageFile.delete();
                        }
                    }
                });
    }

    /**
     * Like the other notify methods, returns at once when there are no listeners, and otherwise
     * calls only listeners of one subtype.
     */
    private void notifyMediaUploaded(Result<Media> result) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (TwitterCallback callback : listeners) {
            if (callback instanceof TweetCallback) {
                TweetCallback tweetCallback = (TweetCallback) callback;
                tweetCallback.onSuccess(result);
            }
        }
    }

    private void notifyMediaUploadFailed(TwitterException e) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (TwitterCallback callback : listeners) {
            if (callback instanceof TweetCallback) {
                TweetCallback tweetCallback = (TweetCallback) callback;
                tweetCallback.onFailure(e);
            }
        }
    }

    private void notifyStatusUpdated(Result<Tweet> result) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (TwitterCallback callback : listeners) {
            if (callback instanceof UserCallback) {
                UserCallback userCallback = (UserCallback) callback;
                userCallback.onUserSuccess(result);
            }
        }
    }

    private void notifyStatusUpdateFailed(TwitterException e) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (TwitterCallback callback : listeners) {
            if (callback instanceof UserCallback) {
                UserCallback userCallback = (UserCallback) callback;
                userCallback.onUserFailure(e);
            }
        }
    }

    private void notifyStatusDeleted(Result<Tweet> result) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (TwitterCallback callback : listeners) {
            if (callback instanceof UserCallback) {
                UserCallback userCallback = (UserCallback) callback;
                userCallback.onFollowSuccess(result);
            }
        }
    }

    private void notifyStatusDeleteFailed(TwitterException e) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (TwitterCallback callback : listeners) {
            if (callback instanceof UserCallback) {
                UserCallback userCallback = (UserCallback) callback;
                userCallback.onFollowFailure(e);
            }
        }
    }

    private static void saveImageToFile(byte[] bytes, ImageSavedListener callback) {
        // doInBackground runs off the main thread. onPostExecute, and so the saved-image listener
        // that starts the upload, runs on the main thread.
        new AsyncTask<byte[], Void, File>() {
            @Override
            protected File doInBackground(byte[]... bytes) {
                return writeImageFile(bytes);
            }

            @Override
            protected void onPostExecute(File file) {
                onImageWritten(file);
            }

            protected File writeImageFile(byte[]... buffers) {
                // Named from the current time in milliseconds with a .jpeg suffix, in the app's
                // private files directory.
                String imgName = System.currentTimeMillis() + ".jpeg";
                Context context = QuarirenSocialAppDelegate.getInstance().getApplicationContext();
                File imgDir = context.getApplicationContext().getFilesDir();
                File img = new File(imgDir, imgName);

                try (OutputStream out = new FileOutputStream(img)) {
                    // Writes the array given to saveImageToFile, which is also the one passed to
                    // execute. On an IOException the method returns null, and onImageWritten then
                    // skips the upload.
                    out.write(bytes);
                    return img;
                } catch (IOException e) {
                    return null;
                }
            }

            protected void onImageWritten(File result) {
                if (result != null) {
                    callback.onImageSaved(result);
                }
            }
        }.execute(bytes);
    }

    /**
     * Called on the main thread with the written file.
     */
    interface ImageSavedListener {
        void onImageSaved(File imageFile);
    }
}
