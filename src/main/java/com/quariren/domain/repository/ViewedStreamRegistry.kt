/*
 * Keeps a process-wide list of viewed stream ids; marking a stream twice stores its id twice.
 */
package com.quariren.domain.repository

import com.quariren.sdk.model.StreamEntity

object ViewedStreamRegistry {
    private val viewedIds = mutableListOf<String>()

    fun markViewed(stream: StreamEntity) = viewedIds.add(stream.id)

    fun isViewed(stream: StreamEntity) = viewedIds.contains(stream.id)
}
