package com.quariren.sdk.model;

public class UserByUserIdResponseBody extends User {
}
