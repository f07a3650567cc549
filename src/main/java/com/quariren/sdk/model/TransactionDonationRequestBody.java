package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransactionDonationRequestBody implements Serializable {

  @SerializedName("productId")
  Long productId = null;

  @SerializedName("streamId")
  String streamId = null;

  public TransactionDonationRequestBody productId(Long productId) {
    this.productId = productId;
    return this;
  }

  public TransactionDonationRequestBody streamId(String streamId) {
    this.streamId = streamId;
    return this;
  }

  public String getStreamId() {
    return streamId;
  }
}
