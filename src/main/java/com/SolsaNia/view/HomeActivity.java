package com.SolsaNia.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A FragmentActivity whose onCreate only calls the superclass and sets no content view.
 */
public class HomeActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
