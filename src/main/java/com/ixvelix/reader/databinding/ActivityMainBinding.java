/*
 * Holds the main screen's drawer, its navigation view and the app bar; the app bar is wrapped in
 * its own binding, built from the view with id app_bar_main.
 */
package com.ixvelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ixvelix.reader.R;

public final class ActivityMainBinding {
    private final View root;
    public final AppBarMainBinding appBarMain;
    public final NavigationView navView;
    public final DrawerLayout drawerLayout;

    ActivityMainBinding(View root) {
        this.root = root;
        // The toolbar and button are looked up inside that included view only.
        appBarMain = new AppBarMainBinding(root.findViewById(R.id.app_bar_main));
        navView = root.findViewById(R.id.nav_view);
        drawerLayout = root.findViewById(R.id.drawer_layout);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, like the login screen's binding.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    public View getRoot() {
        return root;
    }
}
