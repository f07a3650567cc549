/*
 * Connection settings parsed by Gson, with protocol, host and namespace as strings and the port as
 * an int.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

public final class SocketConfig {

    @SerializedName("protocol")
    private String protocol;

    @SerializedName("host")
    private String host;

    /**
     * A missing port key leaves 0, while missing string keys leave null.
     */
    @SerializedName("port")
    private int port;

    @SerializedName("namespace")
    private String namespace;

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getNamespace() {
        return namespace;
    }
}
