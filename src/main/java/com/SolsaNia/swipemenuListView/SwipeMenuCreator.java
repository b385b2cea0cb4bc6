/*
 * Callback interface whose create receives a SwipeMenu to fill.
 */
package com.SolsaNia.swipemenuListView;

/**
 * SwipeMenu Creator.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
