/*
 * Single-method callback reporting a click by int position through click().
 */
package com.SolsaNia.view;

public interface Spview {
    void click(int pos);
}
