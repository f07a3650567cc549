/*
 * A serializable class with no fields, so Gson maps any JSON body to an empty object and ignores
 * its keys.
 */
package com.quariren.sdk.model;

import java.io.Serializable;

public class InlineResponse200 implements Serializable {
}
