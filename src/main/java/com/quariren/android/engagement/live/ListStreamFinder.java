/*
 * Steps to the next or previous stream in a list supplied through setEntities, delegating the
 * stepping to StreamNavigator2.
 */
package com.quariren.android.engagement.live;

import com.quariren.android.utils.StreamNavigator2;
import com.quariren.sdk.model.StreamEntity;

import java.util.Collections;
import java.util.List;

public class ListStreamFinder implements StreamEntityFinder {

    private static ListStreamFinder instance;

    private List<StreamEntity> entities;

    public static ListStreamFinder getInstance() {
        if (instance == null) {
            // Starts with an empty immutable list, so find and lookup work on nothing until
            // setEntities is called.
            instance = new ListStreamFinder(Collections.<StreamEntity>emptyList());
        }
        return instance;
    }

    private ListStreamFinder(List<StreamEntity> entities) {
        this.entities = entities;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list are
     * seen here.
     */
    public void setEntities(List<StreamEntity> entities) {
        this.entities = entities;
    }

    @Override
    public StreamEntity find(StreamEntity current) {
        return StreamNavigator2.nextEntity(entities, current);
    }

    @Override
    public StreamEntity lookup(StreamEntity current) {
        return StreamNavigator2.previousEntity(entities, current);
    }
}
