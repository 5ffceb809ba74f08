/*
 * Wraps an app bar view that is already inflated, with the toolbar and floating button inside it;
 * ActivityMainBinding creates it, since it has no inflate of its own.
 */
package com.ixvelix.reader.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixvelix.reader.R;

public final class AppBarMainBinding {
    private final View root;
    public final Toolbar toolbar;
    public final FloatingActionButton fab;

    AppBarMainBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        fab = root.findViewById(R.id.fab);
    }

    public View getRoot() {
        return root;
    }
}
