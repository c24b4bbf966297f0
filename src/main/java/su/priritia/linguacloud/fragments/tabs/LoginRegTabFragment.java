/*
 * Deprecated registration tab that inflates the fragment_login_tab2 layout, with name, email and
 * password fields, a register button and an agreement link. onCreateView binds the views, which
 * also colours the start of the agreement text, and then wires the register button to reg and the
 * agreement text to toLicense. The fragment keeps only view references.
 */
package su.priritia.linguacloud.fragments.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import su.priritia.linguacloud.R;

@Deprecated
public class LoginRegTabFragment  extends Fragment {
    private EditText etName;
    private EditText etMail2;
    private EditText etPass2;
    private TextView tvAgree;
    private TextView buttonReg;

    public LoginRegTabFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login_tab2,
                container, false);

        setViews(view);
        // Runs after setViews so that buttonReg and tvAgree are already assigned.
        setListeners();

        return view;
    }

    private void setListeners() {
        buttonReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reg();
            }
        });

        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLicense();
            }
        });
    }

    private void setViews(View view) {
        buttonReg = (TextView) view.findViewById(R.id.tvButtonReg);
        etName = (EditText) view.findViewById(R.id.etName);
        etMail2 = (EditText) view.findViewById(R.id.etEmail2);
        etPass2 = (EditText) view.findViewById(R.id.etPassword2);
        tvAgree = (TextView) view.findViewById(R.id.tvAgree);

        // Called here because it needs tvAgree, which is assigned on the line above.
        twoColorsInAgree();
    }

    private void twoColorsInAgree() {
        // BufferType.SPANNABLE makes the TextView store its text as a Spannable, which the cast
        // below depends on.
        tvAgree.setText(getResources().getString(R.string.fragment_login_agree),
                TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) tvAgree.getText();
        // The colour comes from the app colour resources and is resolved against the fragment's
        // resources.
        int colorGreen = getResources().getColor(R.color.app_color_3);

        // Colours characters 0 to 9 of the agreement string, the first ten characters.
        // INCLUSIVE_EXCLUSIVE extends the colour to text inserted at the start but not at the end.
        // The string must be at least ten characters long, or setSpan throws an
        // IndexOutOfBoundsException.
        span.setSpan(new ForegroundColorSpan(colorGreen), 0, 10,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void toLicense() {
    }

    private void reg() {
    }
}
