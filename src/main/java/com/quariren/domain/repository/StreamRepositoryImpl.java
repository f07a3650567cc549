/*
 * Implements the stream operations by building StreamApi requests and enqueuing them, each with
 * the caller's callback wrapped in DelegatingCallback. Donor lookups are the exception: they are
 * handed to the payment repository. The three list methods all call one streamList endpoint and
 * differ only in a few filter and ordering arguments. Cover upload Base64-encodes the image on a
 * background AsyncTask before the request is made. Viewed-stream tracking goes to the
 * ViewedStreamRegistry singleton, so every instance sees the same record.
 */
package com.quariren.domain.repository;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.Size;
import android.util.Base64;

import com.quariren.domain.network.callback.DelegatingCallback;
import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.StreamApi;
import com.quariren.sdk.model.Base64Image;
import com.quariren.sdk.model.CoverImage;
import com.quariren.sdk.model.CreateStreamEntity;
import com.quariren.sdk.model.DonorsListResponse;
import com.quariren.sdk.model.NewStreamRequestBody;
import com.quariren.sdk.model.PatchStreamStateRequestBody;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.StreamListResponse;
import com.quariren.sdk.model.StreamWhitelistEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Callback;

public class StreamRepositoryImpl extends AuthenticatedRepository<StreamApi> implements
        StreamRepository {

    StreamRepositoryImpl(UserSession session) {
        super(session, StreamApi.class);
    }

    @Override
    public void listStreams(List<String> followersUids, List<String> promoUserIds, Long offset,
                            Long limit, Callback<StreamListResponse> callback) {
        // Filters to the states "live" and "stored" and passes "followed" as a single-value list.
        // The ordering list "state", "-isFeatured", "-createdAt" is the same one
        // listFeaturedStreams sends, so both listings sort alike.
        getApi().streamList(
                null,
                Arrays.asList("live", "stored"),
                null, null,
                followersUids,
                promoUserIds,
                null,
                Collections.singletonList("followed"),
                Arrays.asList("state", "-isFeatured", "-createdAt"),
                offset, limit
        ).enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void listFeaturedStreams(List<String> followersUids, List<String> promoUserIds,
                                    Long offset, Long limit, Callback<StreamListResponse> callback) {
        // Differs from listStreams only in its first argument and the eighth one: it passes empty
        // lists where listStreams passes null and the "followed" list.
        getApi().streamList(
                Collections.emptyList(),
                Arrays.asList("live", "stored"), null, null,
                followersUids, promoUserIds,
                null, Collections.emptyList(),
                Arrays.asList("state", "-isFeatured", "-createdAt"),
                offset, limit
        ).enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void listStreamsByRegistration(List<String> followersUids, List<String> promoUserIds,
                                          Long offset, Long limit, Callback<StreamListResponse> callback) {
        // Sends the same arguments as listFeaturedStreams except the ordering list, which here is
        // "state" followed by "-registrationDate".
        getApi().streamList(
                Collections.emptyList(),
                Arrays.asList("live", "stored"), null, null,
                followersUids, promoUserIds,
                null, Collections.emptyList(),
                Arrays.asList("state", "-registrationDate"),
                offset, limit
        ).enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void getStream(String streamId, Callback<StreamEntity> callback) {
        getApi().streamdetails(streamId).enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void createStream(String title,
                             List<String> tags,
                             @Size(min = 1) Long deviceId,
                             Callback<CreateStreamEntity> callback) {
        // Title, tags and device id come from the caller. The protocol is fixed to "zixi" for
        // every stream created here.
        getApi().createstream(
                new NewStreamRequestBody()
                        .title(title)
                        .tags(tags)
                        .deviceId(deviceId)
                        .protocol("zixi")
        ).enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void modifyStream(String streamId, String title,
                             List<String> tags, Callback<StreamEntity> callback) {
        // The patch body sets only tags and title. keepStream reuses this same endpoint with a
        // body that sets only keep.
        getApi().modify(streamId, new PatchStreamStateRequestBody()
                .tags(tags)
                .title(title))
                .enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void deleteStream(String streamId, Callback<Void> callback) {
        getApi().deletestream(streamId).enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void keepStream(String streamId, Callback<StreamEntity> callback) {
        // A body with keep set to true and nothing else, sent to the same modify endpoint as
        // modifyStream.
        getApi().modify(streamId, new PatchStreamStateRequestBody().keep(true))
                .enqueue(new DelegatingCallback<>(callback));
    }

    /**
     * The anonymous AsyncTask keeps a reference to this repository and to the callback until it
     * finishes. The annotation silences the lint warning about that reference.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void uploadCoverImage(String streamId, byte[] imageBytes, Callback<CoverImage> callback) {
        // Base64-encodes the image off the main thread, then uploads it.
        new AsyncTask<byte[], Void, Base64Image>() {
            @Override
            protected Base64Image doInBackground(byte[]... bytes) {
                // doInBackground runs on a worker thread and onPostExecute runs on the main
                // thread. The request is therefore enqueued only after encoding has finished.
                return encodeImage(bytes);
            }

            @Override
            protected void onPostExecute(Base64Image base64Image) {
                uploadImage(base64Image);
            }

            protected Base64Image encodeImage(byte[]... bytes) {
                // Only the first varargs element is encoded. execute passes exactly one array.
                // Base64.DEFAULT wraps its output into lines, unlike the NO_WRAP flag.
                final String encodedImage = Base64.encodeToString(bytes[0], Base64.DEFAULT);
                return new Base64Image().image(encodedImage);
            }

            protected void uploadImage(Base64Image encodedImage) {
                // streamId and callback are captured from the enclosing method's parameters, which
                // are effectively final.
                getApi().addImage(encodedImage, streamId).enqueue(new DelegatingCallback<>(callback));
            }
        }.execute(imageBytes);
    }

    @Override
    public void updateWhitelist(String streamId, List<Long> updatedIds, Callback<Void> callback) {
        // The body carries the id list exactly as given.
        final StreamWhitelistEntity body = new StreamWhitelistEntity().userIds(updatedIds);
        getApi().modifyWhitelistedUsers(body, streamId).enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void reportStream(String streamId, Callback<Void> callback) {
        getApi().addReport(streamId).enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void getDonors(String streamId, Callback<DonorsListResponse> callback) {
        // Creates a payment repository with this session on every call and lets it answer the
        // donor request.
        PaymentRepository.Factory.create(getSession()).getStreamTopDonors(streamId, callback);
    }

    @Override
    public void cacheStream(StreamEntity stream) {
        // INSTANCE is one shared object, so a mark made here is visible through any repository
        // that Factory creates.
        ViewedStreamRegistry.INSTANCE.markViewed(stream);
    }

    @Override
    public boolean isStreamCached(StreamEntity stream) {
        return ViewedStreamRegistry.INSTANCE.isViewed(stream);
    }
}
