/*
 * Single-method callback handing an int position to out().
 */
package com.SolsaNia.view;

public interface GoOut {
    public void out(int position);
}
