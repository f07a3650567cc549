package com.quariren.sdk.model;

import java.io.Serializable;

public class TransactionRefundRequestBody implements Serializable {
}
