/*
 * Deprecated login tab that inflates the fragment_login_tab1 layout, with email and password
 * fields, a login button and a forgot-password link. onCreateView binds the views first and then
 * wires the two clickable TextViews to the private login and forgotPassword handlers. The fragment
 * keeps only view references.
 */
package su.priritia.linguacloud.fragments.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import su.priritia.linguacloud.R;

@Deprecated
public class LoginAuthTabFragment extends Fragment {
    private EditText etEmail1;
    private EditText etPass1;
    private TextView buttonLogin;
    private TextView passForgot;

    public LoginAuthTabFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login_tab1,
                container, false);

        setViews(view);
        // Must follow setViews, because the listeners are attached to the fields that setViews
        // assigns.
        setListeners();

        return view;
    }

    private void setListeners() {
        // The login button is a TextView, so it is made clickable through setOnClickListener
        // rather than being a Button.
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        passForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
    }

    private void setViews(View view) {
        // The casts assume the layout declares these IDs with these widget types; a mismatch
        // throws a ClassCastException when the view is created.
        buttonLogin = (TextView) view.findViewById(R.id.tvLogin);
        etEmail1 = (EditText) view.findViewById(R.id.etEmail1);
        etPass1 = (EditText) view.findViewById(R.id.etPassword1);
        passForgot = (TextView) view.findViewById(R.id.tvForgotPass);
    }

    private void forgotPassword() {
    }

    private void login() {
    }

}
