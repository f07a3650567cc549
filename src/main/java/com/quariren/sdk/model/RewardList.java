/*
 * Has no fields, so it holds no data and serializes to an empty JSON object.
 */
package com.quariren.sdk.model;

import java.io.Serializable;

public class RewardList implements Serializable {
}
