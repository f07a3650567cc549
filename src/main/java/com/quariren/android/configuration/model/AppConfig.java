/*
 * Root object of the remote configuration: Gson fills each field by reflection from the JSON key
 * named in its SerializedName, and the getters return those values as parsed. Keys absent from the
 * JSON leave object and collection fields null, so callers must check before use.
 * ConfigRepositoryImpl returns this type both from the network and from the cache.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppConfig {

    /**
     * Durations here arrive in seconds; the PlayerTimingConfig getters scale them to milliseconds.
     */
    @SerializedName("customUIActions")
    private PlayerTimingConfig customUIActions;

    @SerializedName("infoPages")
    private LegalInfo infoPages;

    @SerializedName("supportContact")
    private SupportContact supportContact;

    @SerializedName("socketIo")
    private SocketConfig socketIo;

    @SerializedName("tvLanguages")
    private Set<String> tvLanguages;

    /**
     * Each key maps to its own set, so duplicate values in one JSON array collapse into a single
     * set entry.
     */
    @SerializedName("tvLanguageMapping")
    private Map<String, Set<String>> tvLanguageMapping;

    @SerializedName("channels")
    private List<Channel> channels;

    @SerializedName("versionInfo")
    private VersionInfo versionInfo;

    @SerializedName("serviceUrls")
    private ServiceUrls serviceUrls;

    @SerializedName("videoQualities")
    private List<VideoQuality> videoQualities;

    @SerializedName("featureFlags")
    private FeatureFlags featureFlags;

    @SerializedName("walletConfiguration")
    private WalletConfiguration walletConfiguration;

    @SerializedName("earningsConfig")
    private EarningsConfig earningsConfig;

    @SerializedName("donationSettings")
    private DonationSettings donationSettings;

    public PlayerTimingConfig getCustomUIActions() {
        return customUIActions;
    }

    public LegalInfo getInfoPages() {
        return infoPages;
    }

    public SupportContact getSupportContact() {
        return supportContact;
    }

    public SocketConfig getSocketIo() {
        return socketIo;
    }

    public Set<String> getTvLanguages() {
        return tvLanguages;
    }

    /**
     * Returns the parsed map itself, not a copy, so changes made by one caller are seen by every
     * other holder of this config.
     */
    public Map<String, Set<String>> getTvLanguageMapping() {
        return tvLanguageMapping;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public ServiceUrls getServiceUrls() {
        return serviceUrls;
    }

    public List<VideoQuality> getVideoQualities() {
        return videoQualities;
    }

    public FeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    public WalletConfiguration getWalletConfiguration() {
        return walletConfiguration;
    }

    public EarningsConfig getEarningsConfig() {
        return earningsConfig;
    }

    public DonationSettings getDonationSettings() {
        return donationSettings;
    }
}
