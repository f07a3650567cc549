/*
 * Gson-bound version data: latest and mandatory AppVersion objects plus a download string, each
 * null when absent; nothing here compares versions.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

public final class VersionInfo {

    @SerializedName("latest")
    private AppVersion latest;

    @SerializedName("mandatory")
    private AppVersion mandatory;

    @SerializedName("download")
    private String download;

    public AppVersion getLatest() {
        return latest;
    }

    public AppVersion getMandatory() {
        return mandatory;
    }

    public String getDownload() {
        return download;
    }
}
