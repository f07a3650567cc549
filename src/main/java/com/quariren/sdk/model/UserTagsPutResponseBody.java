package com.quariren.sdk.model;

import java.io.Serializable;

public class UserTagsPutResponseBody implements Serializable {
}
