package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

public class TransactionDonation extends Transaction {

  @SerializedName("donorId")
  Long donorId = null;
}
