/*
 * Builds the configuration stack: text readers for raw resources and streams, a Retrofit service
 * factory, a two-store local cache, and the remote config service. readRawResource hands its
 * opened stream to readStream, and createConfigService builds on createService with the shared
 * Gson. Read failures are logged to Crashlytics and reach callers only as a null result.
 */
package com.quariren.android.configuration;

import android.content.Context;
import android.support.annotation.RawRes;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.quariren.android.configuration.repository.ConfigService;
import com.quariren.android.configuration.repository.local.CompositeConfigurationRepository;
import com.quariren.android.configuration.repository.local.ConfigurationRepository;
import com.quariren.android.configuration.repository.local.PreferencesConfigurationStore;
import com.quariren.android.configuration.repository.local.RawConfigurationStore;
import com.quariren.android.json.JsonUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.annotation.Nonnull;

import okhttp3.HttpUrl;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConfigFactory {

    /**
     * Returns null when context is null or when opening or reading the resource throws, so no
     * exception reaches the caller.
     */
    public static String readRawResource(Context context, @RawRes int res) {
        String text = null;
        if (context != null) {
            try {
                InputStream fs = context.getResources().openRawResource(res);
                text = readStream(fs);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        return text;
    }

    public static String readStream(InputStream stream) {
        String text = null;
        if (stream != null) {
            try {
                // Decodes as UTF-8 and joins lines with no separator, so a resource holding "a", a
                // line break, then "b" yields "ab".
                BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while (( line = br.readLine() ) != null) {
                    sb.append(line);
                }
                text = sb.toString();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        return text;
    }

    @Nonnull
    public static <T> T createService(@Nonnull Gson gson,
                                      @Nonnull HttpUrl baseUrl,
                                      @Nonnull Class<T> clazz) {

        // The RxJava2 adapter lets service methods return Single, and the Gson converter turns
        // response bodies into the declared types using the given Gson.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(clazz);
    }

    @Nonnull
    public static ConfigurationRepository createCache(@Nonnull Gson gson) {
        // Both stores share the same Gson instance.
        return new CompositeConfigurationRepository(new RawConfigurationStore(gson), new PreferencesConfigurationStore(gson));
    }



    @Nonnull

public static ConfigService createConfigService() {
        // The quariren.server system property overrides the default base URL, and HttpUrl.parse
        // yields null for a malformed value. Retrofit resolves the relative path config/android
        // against this base, so the base must end in a slash for the path to be appended after it.
        HttpUrl url = HttpUrl.parse(System.getProperty("quariren.server", "https://new-api.videoapp.example/"));
        assert url != null : "ConfigService baseUrl can't be null";
        return createService(JsonUtils.getGson(), url, ConfigService.class);
    }
}
