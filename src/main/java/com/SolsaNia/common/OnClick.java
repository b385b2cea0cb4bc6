package com.SolsaNia.common;

/**
 * Callback for a tap on one row's control, with the row's position.
 */
public interface OnClick {
	/**
	 * position is the row's index in its adapter.
	 */
	void check(int position);
}
