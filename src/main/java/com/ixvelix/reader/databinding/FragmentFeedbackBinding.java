/*
 * Holds the feedback text field and its submit button from the feedback fragment's layout.
 */
package com.ixvelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixvelix.reader.R;

public final class FragmentFeedbackBinding {
    private final View root;
    public final EditText editFeedback;
    public final Button btnSubmitFeedback;

    FragmentFeedbackBinding(View root) {
        this.root = root;
        // An id missing from the layout leaves its field null.
        editFeedback = root.findViewById(R.id.edit_feedback);
        btnSubmitFeedback = root.findViewById(R.id.btn_submit_feedback);
    }

    public static FragmentFeedbackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.fragment_feedback, parent, false);
        // With attachToParent true the view is added here, so parent must then be non-null or
        // addView fails.
        if (attachToParent) parent.addView(view);
        return new FragmentFeedbackBinding(view);
    }

    public View getRoot() {
        return root;
    }
}
