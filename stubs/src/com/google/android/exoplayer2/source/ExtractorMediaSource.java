// Stand-in for ExoPlayer 2.8 source.ExtractorMediaSource: a media file or URL whose duration and frame size are read with the platform's MediaMetadataRetriever.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike ExoPlayer's ExtractorMediaSource, which loads and extracts media through its data source
 * factory, this stub only reads duration, width, height and rotation with MediaMetadataRetriever,
 * and it returns all zeros on any runtime failure.
 */
public final class ExtractorMediaSource implements MediaSource {
    private final Context context;
    private final String userAgent;
    private final Uri uri;

    private ExtractorMediaSource(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public long[] readInfo() {
        long[] info = new long[4];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", userAgent);
                retriever.setDataSource(uri.toString(), headers);
            } else {
                retriever.setDataSource(context, uri);
            }
            int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
            for (int i = 0; i < keys.length; i++) {
                String value = retriever.extractMetadata(keys[i]);
                info[i] = value != null ? Long.parseLong(value.trim()) : 0;
            }
        } catch (RuntimeException e) {
            return new long[4];
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory.context(), dataSourceFactory.userAgent(), uri);
        }
    }
}
