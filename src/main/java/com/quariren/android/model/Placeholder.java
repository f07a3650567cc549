/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.quariren.android.model;

public class Placeholder {
}
