/*
 * Holds the views of one search result row: the title, source, author, stats, latest chapter and
 * intro texts, plus a download button. Each inflate makes a new row view and binding, so one
 * binding belongs to exactly one row.
 */
package com.ixvelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvelix.reader.R;

public final class ItemSearchResultBinding {
    private final View root;
    public final TextView textTitle;
    public final TextView textSource;
    public final TextView textAuthor;
    public final TextView textStats;
    public final TextView textLatest;
    public final TextView textIntro;
    public final Button btnDownload;

    ItemSearchResultBinding(View root) {
        this.root = root;
        textTitle = root.findViewById(R.id.text_title);
        textSource = root.findViewById(R.id.text_source);
        textAuthor = root.findViewById(R.id.text_author);
        textStats = root.findViewById(R.id.text_stats);
        textLatest = root.findViewById(R.id.text_latest);
        textIntro = root.findViewById(R.id.text_intro);
        btnDownload = root.findViewById(R.id.btn_download);
    }

    public static ItemSearchResultBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // For a list row attachToParent must be false: the list attaches rows itself, and adding
        // the view here as well would give it two parents, which Android refuses.
        View view = inflater.inflate(R.layout.item_search_result, parent, false);
        if (attachToParent) parent.addView(view);
        return new ItemSearchResultBinding(view);
    }

    public View getRoot() {
        return root;
    }
}
