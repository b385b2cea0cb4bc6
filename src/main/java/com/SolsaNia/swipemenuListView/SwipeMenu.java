package com.SolsaNia.swipemenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, built for the row's adapter view type.
 */
public class SwipeMenu {

	/**
	 * Items keep the order they were added in, which is their left-to-right order in the row and
	 * the index the click listener gets.
	 */
	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();
	private int viewType;

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
