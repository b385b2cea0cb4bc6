/*
 * Callback that reports a tapped item by its int position only.
 */
package com.SolsaNia.view;

public interface OnItemClick {
    void onItemClick(int pos);
}
