package com.agrawalsuneet.dotsloader.loaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the dots loader library's AllianceLoader, which no registry serves: a plain
 * indeterminate ProgressBar that shows while the app list loads.
 */
public class AllianceLoader extends ProgressBar {

    public AllianceLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
