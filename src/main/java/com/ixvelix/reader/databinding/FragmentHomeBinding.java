/*
 * Holds the search screen's views: the keyword field and button, a progress bar, a result summary,
 * the result list, and a pagination row with previous and next buttons and a page label. All of
 * them are found by id once, in the constructor, from a single inflated root.
 */
package com.ixvelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvelix.reader.R;

public final class FragmentHomeBinding {
    private final View root;
    public final EditText editSearch;
    public final Button btnSearch;
    public final ProgressBar progressBar;
    public final TextView textResultSummary;
    public final RecyclerView recyclerResults;
    public final LinearLayout layoutPagination;
    public final Button btnPrevPage;
    public final TextView textPage;
    public final Button btnNextPage;

    FragmentHomeBinding(View root) {
        this.root = root;
        editSearch = root.findViewById(R.id.edit_search);
        btnSearch = root.findViewById(R.id.btn_search);
        progressBar = root.findViewById(R.id.progress_bar);
        textResultSummary = root.findViewById(R.id.text_result_summary);
        // The list gets no layout manager or adapter here; the caller must set both before it can
        // show items.
        recyclerResults = root.findViewById(R.id.recycler_results);
        layoutPagination = root.findViewById(R.id.layout_pagination);
        btnPrevPage = root.findViewById(R.id.btn_prev_page);
        textPage = root.findViewById(R.id.text_page);
        btnNextPage = root.findViewById(R.id.btn_next_page);
    }

    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.fragment_home, parent, false);
        // Added to parent only on request; a fragment returns the root from onCreateView
        // unattached.
        if (attachToParent) parent.addView(view);
        return new FragmentHomeBinding(view);
    }

    public View getRoot() {
        return root;
    }
}
