/*
 * Tests how config JSON is parsed into AppConfig and how CompositeConfigurationRepository chooses
 * between a bundled store and a stored one. Each case builds FixedStore instances that hand fixed
 * JSON to the inherited parsing and record saves. The checks cover which config wins, that
 * unreadable JSON gives null, that saving reaches only the second store, and that a refresh is
 * needed only when both stores ask for one.
 */
package com.quariren.android.configuration.repository.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.quariren.android.configuration.model.AppConfig;

import org.junit.Test;

import javax.annotation.Nonnull;

/**
 * Parsing of the config JSON and the fallback from the stored config to the bundled one.
 */
public class ConfigurationFallbackTest {

    /**
     * A full config: latest with a check interval, mandatory without one, a download link and two
     * TV languages. It has no channels key, which the first test expects to read back as null.
     */
    private static final String BUNDLED = "{\"versionInfo\":{\"latest\":{\"code\":600,\"name\":\"6.0\","
            + "\"checkInterval\":3600},\"mandatory\":{\"code\":540,\"name\":\"5.4\"},\"download\":\"market://x\"},"
            + "\"socketIo\":{},\"tvLanguages\":[\"en\",\"fr\"]}";
    /**
     * Only latest.code differs from BUNDLED (700 against 600), which is how the tests tell which
     * store a config came from.
     */
    private static final String STORED = "{\"versionInfo\":{\"latest\":{\"code\":700,\"name\":\"7.0\"}}}";

    /**
     * A store whose raw JSON is fixed at construction. get and observe stay inherited, so they
     * parse whatever getRawJson returns. save records the config instead of persisting it, and
     * refresh is a plain field so a test can flip it midway.
     */
    private static final class FixedStore extends JsonConfigurationStore {
        String json;
        AppConfig saved;
        boolean refresh;

        FixedStore(String json, boolean refresh) {
            super(new Gson());
            this.json = json;
            this.refresh = refresh;
        }

        @Override
        public String getRawJson() {
            return json;
        }

        @Override
        public void save(@Nonnull AppConfig appConfig) {
            saved = appConfig;
        }

        @Override
        public boolean needsRefresh() {
            return refresh;
        }
    }

    @Test
    public void parsesVersionInfoAndLeavesMissingKeysNull() {
        AppConfig config = new FixedStore(BUNDLED, true).get();
        assertEquals(600, config.getVersionInfo().getLatest().getCode());
        assertEquals("6.0", config.getVersionInfo().getLatest().getName());
        assertEquals(Long.valueOf(3600), config.getVersionInfo().getLatest().getCheckInterval());
        assertEquals(540, config.getVersionInfo().getMandatory().getCode());
        assertNull(config.getVersionInfo().getMandatory().getCheckInterval());
        assertEquals("market://x", config.getVersionInfo().getDownload());
        assertTrue(config.getTvLanguages().contains("fr"));
        assertNull(config.getChannels());
    }

    @Test
    public void brokenOrEmptyJsonGivesNoConfigAndAnErrorToObservers() {
        assertNull(new FixedStore("{not json", true).get());
        assertNull(new FixedStore("", true).get());
        assertNull(new FixedStore(null, true).get());
        // For the same broken input get returns null, but observe is expected to end with a
        // NullPointerException error rather than emit anything.
        new FixedStore("{not json", true).observe().test().assertError(NullPointerException.class);
    }

    @Test
    public void storedConfigWinsOverBundledOne() {
        // The first argument is the bundled store and the second the stored one; both get and
        // observe must give 700, taken from STORED.
        CompositeConfigurationRepository repository =
                new CompositeConfigurationRepository(new FixedStore(BUNDLED, true), new FixedStore(STORED, false));
        assertEquals(700, repository.get().getVersionInfo().getLatest().getCode());
        assertEquals(700, repository.observe().blockingGet().getVersionInfo().getLatest().getCode());
    }

    @Test
    public void fallsBackToBundledConfigWhenStoredOneIsMissingOrBroken() {
        // An empty and a malformed stored JSON both parse to null, and in each case the composite
        // falls through to BUNDLED and returns 600.
        for (String stored : new String[]{"", "{broken"}) {
            CompositeConfigurationRepository repository =
                    new CompositeConfigurationRepository(new FixedStore(BUNDLED, true), new FixedStore(stored, true));
            assertEquals(600, repository.get().getVersionInfo().getLatest().getCode());
            assertEquals(600, repository.observe().blockingGet().getVersionInfo().getLatest().getCode());
        }
    }

    @Test
    public void savesOnlyLocallyAndRefreshesOnlyWhenBothStoresAskForIt() {
        FixedStore remote = new FixedStore(BUNDLED, true);
        FixedStore local = new FixedStore("", true);
        CompositeConfigurationRepository repository = new CompositeConfigurationRepository(remote, local);
        // Both stores report true here. Once local.refresh turns false the composite reports
        // false, so one store that is still current is enough to skip a refresh.
        assertTrue(repository.needsRefresh());
        AppConfig config = remote.get();
        repository.save(config);
        assertEquals(config, local.saved);
        assertNull(remote.saved);
        local.refresh = false;
        assertTrue(!repository.needsRefresh());
    }
}
