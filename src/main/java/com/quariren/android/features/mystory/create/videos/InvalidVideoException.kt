/*
 * Exception that carries an underlying throwable as its cause, for invalid video input.
 */
package com.quariren.android.features.mystory.create.videos

class InvalidVideoException(throwable: Throwable) : Exception(throwable)
