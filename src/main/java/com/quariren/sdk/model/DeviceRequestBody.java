/*
 * Request body describing the calling device: application version, model, operating system,
 * operating system version and a token. It is built by chaining the fluent setters, each of which
 * returns this. Only model and token can be read back, and any field left unset stays null.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceRequestBody implements Serializable {

  @SerializedName("applicationVersion")
  String applicationVersion = null;

  @SerializedName("model")
  String model = null;

  @SerializedName("operatingSystem")
  String operatingSystem = null;

  @SerializedName("operatingSystemVersion")
  String operatingSystemVersion = null;

  /**
   * Uses the same JSON key, token, as Device.token.
   */
  @SerializedName("token")
  String token = null;

  public DeviceRequestBody applicationVersion(String applicationVersion) {
    this.applicationVersion = applicationVersion;
    return this;
  }

  public DeviceRequestBody model(String model) {
    this.model = model;
    return this;
  }

  public String getModel() {
    return model;
  }

  public DeviceRequestBody operatingSystem(String operatingSystem) {
    this.operatingSystem = operatingSystem;
    return this;
  }

  public DeviceRequestBody operatingSystemVersion(String operatingSystemVersion) {
    this.operatingSystemVersion = operatingSystemVersion;
    return this;
  }

  public DeviceRequestBody token(String token) {
    this.token = token;
    return this;
  }

  public String getToken() {
    return token;
  }
}
