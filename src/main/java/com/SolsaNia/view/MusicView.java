/*
 * Single-method callback asking an implementer to play the item at a position.
 */
package com.SolsaNia.view;

public interface MusicView {
    public void play(int position);
}
