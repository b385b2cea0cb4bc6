/*
 * Callback passing a View and an int id to speak().
 */
package com.SolsaNia.view;

import android.view.View;

public interface Speak {
    public void speak(View view, int id);
}
