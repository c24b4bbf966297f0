/*
 * Builds the two pages of the login pager directly as views rather than fragments: page 0 is
 * sign-in and page 1 is registration, each inflated from the layout in LoginEnum. When a page is
 * instantiated, its widgets are stored in fields and wired to the listener fields, so the
 * set*Listener methods should run before the pager asks for pages. Form contents are read at click
 * time into LogRegData and handed to the listeners. The sign-in page is prefilled from the last
 * used account, and the registration page checks the typed name against the server as it changes.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.MultiUser;
import su.priritia.linguacloud.model.SimpleStatusResponse;
import su.priritia.linguacloud.network.Api;

public class LoginTabAdapter extends PagerAdapter {
    private static final String TAG = "LoginTabAdapter";
    private Context context;
    private AuthListener authListener;
    private RegListener regListener;
    private SocialListener socialListener1;
    private SocialListener socialListener2;
    private TextView buttonReg;
    private EditText etName, etMail2, etPass2, etEmail1, etPass1;
    private ImageView buttonFB, buttonTW, buttonVK;
    private ImageView buttonFB2;
    private ImageView buttonTW2;
    private ImageView buttonVK2;
    private TextView tvAgree;
    private TextView passForgot;
    private View focusable;
    private TextView buttonLogin;
    private boolean autoLogin;
    private MultiUser lastUser;
    private CheckBox checkbox;
    private ICommand<Boolean> autoListener;

    public LoginTabAdapter(Context context) {
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout itself as the page key, so a page matches
        // only its own root view.
        return view == object;
    }

    /**
     * Reads the sign-in fields as they are now, so page 0 must already have been instantiated or
     * the fields are still null.
     */
    public LogRegData getLogData() {
        return getLoginData();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position indexes LoginEnum directly, so positions are valid only below getCount (0
        // or 1).
        LoginEnum tab = LoginEnum.values()[position];
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(tab.getLayout(),
                container, false);
        // The layout is added before setViews because the widgets are looked up through the
        // container. The ids differ between the two tabs, so the lookups stay unambiguous even
        // when both pages are attached.
        container.addView(layout);
        setViews(container, position);
        return layout;
    }

    private void setViews(ViewGroup layout, int position) {
        switch (position) {
            // Sign-in page: the fields are bound, then the listeners are attached, then the fields
            // are prefilled. Prefilling needs etEmail1, etPass1 and focusable to be set already.
            case 0://auth
                buttonLogin = (TextView) layout.findViewById(R.id.tvLogin);
                etEmail1 = layout.findViewById(R.id.etEmail1);
                etPass1 = layout.findViewById(R.id.etPassword1);
                passForgot = layout.findViewById(R.id.tvForgotPass);
                focusable = layout.findViewById(R.id.toFocusable);
                buttonVK = (ImageView) layout.findViewById(R.id.buttonVK1);
                buttonFB = (ImageView) layout.findViewById(R.id.buttonFB1);
                buttonTW = (ImageView) layout.findViewById(R.id.buttonTW1);
                setListeners0();
                autoComplete2();
                break;
            case 1://register
                buttonReg = layout.findViewById(R.id.tvButtonReg);
                etName = layout.findViewById(R.id.etName);
                etName.addTextChangedListener(new NameExistWatcher());
                etMail2 = layout.findViewById(R.id.etEmail2);
                etPass2 = layout.findViewById(R.id.etPassword2);
                tvAgree = layout.findViewById(R.id.tvAgree);
                checkbox = layout.findViewById(R.id.cbAgree);
                // The current regListener is captured here as a final parameter. The Terms and
                // Privacy links therefore use whatever listener was set when this page was built,
                // unlike the buttons, which read the field on each click.
                setAgree(regListener, context);
                buttonVK2 = (ImageView) layout.findViewById(R.id.buttonVK2);
                buttonFB2 = (ImageView) layout.findViewById(R.id.buttonFB2);
                buttonTW2 = (ImageView) layout.findViewById(R.id.buttonTW2);
                setCheckbox();
                setListeners1();
                break;
        }
    }

    private void hideKeyboard(EditText pass) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
        // Clearing focus after hiding the keyboard stops the password field from reopening it.
        pass.clearFocus();
    }

    /**
     * Prefills the sign-in form from the last account. It first tries the last user id held by
     * Controller, then falls back to the last login stored in Preferences; an id of 0 means none.
     * If that user has auto-login, both email and password or social key are filled and autoLogin
     * is set. Otherwise only the email is filled and the keyboard is raised on the password field.
     * autoListener is told the result only when a user was found, so it must be set before page 0
     * is built.
     */
    private void autoComplete2() {
        int uID = Controller.getInstance().getLastUserID();
        if (uID != 0){
            lastUser = MultiUserHelper.getUserByID(uID, context);
            if (lastUser.isAutoLogin()){
                etEmail1.setText(lastUser.getEmail());
                etPass1.setText(lastUser.getPassOrSocialKey());
                autoLogin = true;
                focusable.setFocusable(true);
            }else{
                etEmail1.setText(lastUser.getEmail());
                showKeyboard(etPass1);
            }
            if (autoListener != null){
                autoListener.exec(autoLogin);
            }
        } else {
            int preLogin = Preferences.getLastLogin(context);
            if (preLogin!=0){
                lastUser = MultiUserHelper.getUserByID(preLogin, context);
                if (lastUser.isAutoLogin()){
                    etEmail1.setText(lastUser.getEmail());
                    etPass1.setText(lastUser.getPassOrSocialKey());
                    autoLogin = true;
                    focusable.setFocusable(true);
                }else{
                    etEmail1.setText(lastUser.getEmail());
                    showKeyboard(etPass1);
                }
                if (autoListener != null){
                    autoListener.exec(autoLogin);
                }
            }
        }
    }

    private void showKeyboard(EditText etPass2) {
        etPass2.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * The registration and social buttons start disabled and follow the agreement checkbox. Each
     * change of the checkbox enables or disables all four together.
     */
    private void setCheckbox() {
        changeButtonAccess(buttonReg, false);
        changeButtonAccess(buttonVK2, false);
        changeButtonAccess(buttonFB2, false);
        changeButtonAccess(buttonTW2, false);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeButtonAccess(buttonReg, isChecked);
                changeButtonAccess(buttonVK2, isChecked);
                changeButtonAccess(buttonFB2, isChecked);
                changeButtonAccess(buttonTW2, isChecked);
            }
        });
    }

    /**
     * Besides the enabled state, the alpha shows it: disabled buttons are drawn at half opacity.
     */
    private void changeButtonAccess(View button, boolean access) {
        button.setEnabled(access);
        if (access) {
            button.setAlpha(1f);
        } else {
            button.setAlpha(0.5f);
        }
    }

    /**
     * Builds "<i agree> <terms> <and> <privacy policy>" and makes the terms part and the privacy
     * part clickable.
     */
    private void setAgree(final RegListener listener, Context context) {
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(context.getString(R.string.i_agree));
        ssbuilder.append(" ");
        ssbuilder.append(context.getString(R.string.terms));
        ClickableSpan conditions = new ClickableSpan() {
            public void onClick(View view) {
                if (listener != null)
                    listener.onTerms();
            }
        };
        ssbuilder.setSpan(
                conditions, // Span to add
                ssbuilder.length() - context.getResources().getString(R.string.terms).length(), // Start of the span
                ssbuilder.length(),// End of the span
                0);//flags
        ssbuilder.append(" ");
        ssbuilder.append(context.getString(R.string.and));
        ssbuilder.append(" ");
        ssbuilder.append(context.getString(R.string.privacy_policy));
        // Init listener
        ClickableSpan privacy = new ClickableSpan() {
            public void onClick(View view) {
                if (listener != null)
                    listener.onPrivacy();
            }
        };
        // The same tail-of-builder rule applies, since the privacy text is the last thing
        // appended.
        ssbuilder.setSpan(privacy, ssbuilder.length() - context.getResources().getString(R.string.privacy_policy).length(), ssbuilder.length(), 0);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and the links would not respond.
        tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgree.setText(ssbuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Sign-in page handlers read the listener fields when clicked, so listeners set after the page
     * is built still take effect. The social buttons call socialListener1, and the login button
     * and password field call authListener.
     */
    private void setListeners0() {
        buttonVK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (socialListener1 != null) {
                    socialListener1.onVK();
                }
            }
        });
        buttonFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (socialListener1 != null) {
                    socialListener1.onFB();
                }
            }
        });
        buttonTW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (socialListener1 != null) {
                    socialListener1.onTW();
                }
            }
        });
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authListener != null) {
                    authListener.onLogin(getLoginData());
                    hideKeyboard(etPass1);
                }
            }
        });

        // The forgot-password action receives the current form data so the listener can reuse the
        // typed email.
        passForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (authListener != null){
                    authListener.onForgot(getLoginData());
                }
            }
        });
        etPass1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action on the password field logs in the same way the button
                // does. Returning true consumes the action; other actions fall through to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (authListener != null) {
                        authListener.onLogin(getLoginData());
                        hideKeyboard(etPass1);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Registration page handlers use socialListener2 and regListener. They only fire while the
     * agreement checkbox keeps these buttons enabled.
     */
    private void setListeners1() {
        buttonVK2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (socialListener2 != null) {
                    socialListener2.onVK();
                }
            }
        });
        buttonFB2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (socialListener2 != null) {
                    socialListener2.onFB();
                }
            }
        });
        buttonTW2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (socialListener2 != null) {
                    socialListener2.onTW();
                }
            }
        });
        buttonReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (regListener != null) {
                    regListener.onReg(getRegData());
                }
            }
        });
    }

    /**
     * Copies the registration fields into a new LogRegData. Social is left null.
     */
    private LogRegData getRegData() {
        LogRegData r = new LogRegData();
        r.name = etName.getText().toString();
        r.email = etMail2.getText().toString();
        r.password = etPass2.getText().toString();
        return r;
    }

    /**
     * Copies the sign-in fields into a new LogRegData. Name and social are left null.
     */
    private LogRegData getLoginData() {
        LogRegData r = new LogRegData();
        r.email = etEmail1.getText().toString();
        r.password = etPass1.getText().toString();
        return r;
    }

    @Override
    public int getCount() {
        // The page count always equals the number of LoginEnum layouts, which is two.
        return LoginEnum.values().length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the widget fields still point at it until the page is built
        // again.
        container.removeView((View) object);
    }

    /**
     * Maps each pager position, by ordinal, to the layout inflated for it.
     */
    private enum LoginEnum {
        LOGIN_1(R.layout.fragment_login_tab1),
        LOGIN_2(R.layout.fragment_login_tab2);
        @LayoutRes
        private int layout;

        LoginEnum(int layout) {
            this.layout = layout;
        }

        public int getLayout() {
            return layout;
        }
    }

    /**
     * Null until autoComplete2 has found a last user.
     */
    public MultiUser getLastUser() {
        return lastUser;
    }

    /**
     * Form data passed to the listeners. The enclosing adapter writes the private fields directly,
     * and the setters let callers fill in or change them, for example to add a social type.
     */
    public static class LogRegData {
        private String name, email, password;
        private Consts.SocialBonuses social;

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * Returns the social type, not a boolean; null when the data came from the plain forms.
         */
        public Consts.SocialBonuses isSocial() {
            return social;
        }

        public void setSocial(Consts.SocialBonuses social) {
            this.social = social;
        }
    }

    /**
     * Checks on each edit of the name field whether that username is taken. Every change starts
     * its own request on the IO scheduler, and results arrive on the main thread.
     */
    public class NameExistWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            Api.getInstance().isUsernameExists(etName.getText().toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                        @Override
                        public void onNext(SimpleStatusResponse simpleStatusResponse) {
                            // A status of 1 means the name exists, and only then is the user
                            // warned; any other status is ignored.
                            if (simpleStatusResponse.status == 1) {
                                Toast.makeText(context, "name already exist", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // HTTP failures post the server message with the status code; other
                            // failures post only the exception message. The events are sticky, so
                            // a subscriber registered later still receives the last one.
                            if (e instanceof HttpException) {
                                HttpException he = (HttpException) e;
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                            } else {
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                            }
                        }
                    });
        }
    }

    public void setAuthListener(AuthListener listener) {
        this.authListener = listener;
    }

    public void setRegListener(RegListener listener) {
        this.regListener = listener;
    }

    public void setSocialListener1(SocialListener listener) {
        this.socialListener1 = listener;
    }

    public void setSocialListener2(SocialListener listener) {
        this.socialListener2 = listener;
    }

    public void setAutoLoginListener(ICommand<Boolean> listener) {
        this.autoListener = listener;
    }

    /**
     * Callbacks for the registration page: the two agreement links and the register button.
     */
    public interface RegListener {
        void onTerms();

        void onPrivacy();

        void onReg(LogRegData data);
    }

    /**
     * Callbacks for the three social sign-in buttons; the sign-in and registration pages each use
     * their own instance.
     */
    public interface SocialListener {
        void onVK();

        void onFB();

        void onTW();
    }

    /**
     * Callbacks for the sign-in page, each given the form data read at the moment of the action.
     */
    public interface AuthListener {
        void onLogin(LogRegData data);

        void onForgot(LogRegData data);

    }
}
