package com.fenlavio.tuopinbang.maxwin.menuListview;

/**
 * Fills the swipe menu of a list row; SwipeMenuListView calls it once for each row view it makes.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
