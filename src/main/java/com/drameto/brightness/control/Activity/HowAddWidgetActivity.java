/*
 * Static instructions screen: onCreate only inflates activity_how_add_widget, and the screen reads
 * no extras, keeps no state and returns no result.
 */
package com.drameto.brightness.control.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.drameto.brightness.control.R;

/**
 * Tells how to put the app's widget on the home screen.
 */
public class HowAddWidgetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_add_widget);
    }
}
