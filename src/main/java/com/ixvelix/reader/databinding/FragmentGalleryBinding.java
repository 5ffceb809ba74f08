/*
 * Holds the settings controls of the gallery fragment's layout: a debug switch, a download thread
 * count field, a save button and a logout button.
 */
package com.ixvelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.ixvelix.reader.R;

public final class FragmentGalleryBinding {
    private final View root;
    public final Switch switchDebug;
    public final EditText editDownloadThreads;
    public final Button btnSave;
    public final Button btnLogout;

    /**
     * Each lookup runs once, and the fields stay bound to this one inflated view.
     */
    FragmentGalleryBinding(View root) {
        this.root = root;
        switchDebug = root.findViewById(R.id.switch_debug);
        editDownloadThreads = root.findViewById(R.id.edit_download_threads);
        btnSave = root.findViewById(R.id.btn_save);
        btnLogout = root.findViewById(R.id.btn_logout);
    }

    public static FragmentGalleryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against parent for its layout params, but added to parent only on request, as
        // in the other fragment bindings.
        View view = inflater.inflate(R.layout.fragment_gallery, parent, false);
        if (attachToParent) parent.addView(view);
        return new FragmentGalleryBinding(view);
    }

    public View getRoot() {
        return root;
    }
}
