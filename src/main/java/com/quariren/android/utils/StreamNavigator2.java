/*
 * Finds the next or previous playable stream in a list, wrapping around its ends and skipping
 * entries that are null or not playable.
 */
package com.quariren.android.utils;

import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.StreamEntity;

import java.util.List;

/**
 * Used for navigation between streams.
 */
public class StreamNavigator2 {

      public static StreamEntity nextEntity(List<StreamEntity> streams, StreamEntity entity) {
            // The list size bounds how many entries the search may skip.
            return findNeighbour(streams, entity, streams != null ? streams.size() : -1, 1);
      }

      public static StreamEntity previousEntity(List<StreamEntity> streams, StreamEntity entity) {
            return findNeighbour(streams, entity, streams != null ? streams.size() : -1, -1);
      }

      private static StreamEntity findNeighbour(List<StreamEntity> streams, StreamEntity sourceEntity, int streamsCount, int offset) {
            // A null list or one with fewer than two streams yields null.
            if (streams != null && streams.size() >= 2) {

                  int index = streams.indexOf(sourceEntity);

                  // An entity not found in the list starts the search at the first item when
                  // moving forward and at the last when moving back.
                  if (index < 0) index = (offset <= 0) ? streams.size() - 1 : 0;
                  else {
                        // Wraps around: in [A, B, C], next from C gives index 3, which becomes 0,
                        // so A; previous from A gives -1, which becomes 2, so C.
                        int newIndex = index + offset;

                        // seek backward
                        if (newIndex < 0) {
                              index = streams.size() - 1;

                            // seek forward
                        } else if (newIndex < streams.size()) {
                              index = newIndex;
                        } else {
                              index = 0;
                        }
                  }

                  StreamEntity newEntity = streams.get(index);

                  if (newEntity != null && StreamUtils.isPlayable(newEntity)) {
                        // Landing back on the source means no other playable entry was found, so
                        // the result is null.
                        if (!newEntity.equals(sourceEntity)) {
                              return newEntity;
                        } else {
                              return null;
                        }
                  }
                  // A skipped entry becomes the new start and the budget drops by one, so the
                  // recursion stops once it reaches 0.
                  if (streamsCount > 0) {
                        return findNeighbour(streams, newEntity, streamsCount - 1, offset);
                  }
            }

            return null;
      }

}
