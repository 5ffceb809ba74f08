/*
 * Holds the views of the login screen's layout, each found once by id when the layout is inflated.
 */
package com.ixvelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvelix.reader.R;

public final class ActivityLoginBinding {
    private final View root;
    public final EditText editUsername;
    public final EditText editPassword;
    public final Button btnLogin;
    public final Button btnRegister;

    /**
     * findViewById yields null for an id that is missing from the layout.
     */
    ActivityLoginBinding(View root) {
        this.root = root;
        editUsername = root.findViewById(R.id.edit_username);
        editPassword = root.findViewById(R.id.edit_password);
        btnLogin = root.findViewById(R.id.btn_login);
        btnRegister = root.findViewById(R.id.btn_register);
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the inflater drops the root's layout_ attributes.
        return new ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false));
    }

    public View getRoot() {
        return root;
    }
}
