/*
 * Runs several parent-password screens from one layout, taking its mode from boolean arguments
 * read in onCreate: plain entry, turning the password off, entering a new one, or repeating it.
 * One listener on the password view routes each finished entry by mode. It checks simpleEntrance
 * first, then turnOff, newPass and repeatPass; if none is set, an entry does nothing. Setting a
 * password uses two instances of this fragment: the first passes the digits on as PARENT_PASS with
 * REPEAT, and the second compares against them. Server checks go through Api.Request, and each
 * failure posts a sticky ErrorDialogEvent to EventBus.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.SimpleStatusResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ParentPasswordView;
import su.priritia.linguacloud.view.ToolbarView;

public class EnterPassPCFragment extends BaseFragment {

    private static final String TAG = "EnterPassPCFragment";
    private ToolbarView toolbar;
    private TextView desc, desc2, passForgot;
    private ParentPasswordView ppView;
    /**
     * Mode flags from the arguments, each false when its key is absent. If more than one is true,
     * the if-else order in setPP and setState decides which mode wins.
     */
    private boolean simpleEntrance, repeatPass, newPass, changePass;
    private boolean turnOff;
    private EditText current;
    /**
     * First entry carried over from the new-password step. It is 0 when absent and is only read in
     * repeat mode and in changePass2.
     */
    private int parentPassword;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments Bundle; with none, getArguments() returns
        // null and these reads throw.
        repeatPass = getArguments().getBoolean("REPEAT", false);
        newPass = getArguments().getBoolean("NEW_PASS", false);
        simpleEntrance = getArguments().getBoolean("SIMPLE_ENTRANCE", false);
        changePass = getArguments().getBoolean("CHANGE_PASS", false);
        parentPassword = getArguments().getInt("PARENT_PASS", 0);
        turnOff = getArguments().getBoolean("TURN_OFF", false);
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.ENTER_PASS_PC;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_pass_pc, container, false);

        // setViews has to run first because every later step uses the view fields it fills.
        setViews(view);
        setToolbar();
        setListeners();
        setPP();
        setState();

        return view;
    }

    private void setPP() {
        // Opens the keyboard on the password field so the user can type at once.
        showKeyboardResize(ppView.getET());

        ppView.setPpListener(new ICommand<Integer>() {
            @Override
            public void exec(Integer pass) {
                // Branch order matters: a screen opened with both SIMPLE_ENTRANCE and TURN_OFF
                // only ever logs in.
                if (simpleEntrance) {
                    login2(pass);
                } else if (turnOff) {
                    toTurnOff2(pass);
                } else if (newPass) {
                    // Example: typing 1234 in new mode opens a fresh instance with PARENT_PASS
                    // 1234 and REPEAT true. CHANGE_PASS is copied so the change flow survives both
                    // steps.
                    Bundle args = new Bundle();
                    args.putInt("PARENT_PASS", pass);
                    args.putBoolean("REPEAT", true);
                    args.putBoolean("CHANGE_PASS", changePass);
                    switchFragment(Fragments.ENTER_PASS_PC, SwitchFragmentEvent.Direction.REPLACE, args);
                } else if (repeatPass) {
                    // Example: 1234 then 4321 shows a toast and restarts at NEW_PASS, dropping the
                    // first entry but keeping CHANGE_PASS.
                    if (parentPassword != pass) {
                        toast(getString(R.string.passwords_not_match));
                        Bundle args = new Bundle();
                        args.putBoolean("NEW_PASS", true);
                        args.putBoolean("CHANGE_PASS", changePass);
                        switchFragment(Fragments.ENTER_PASS_PC, SwitchFragmentEvent.Direction.REPLACE, args);
                        return;
                    }

                    if (changePass) {
                        changePass2(pass);
                    } else {
                        // Outside the change flow, the confirmed digits are handed to the
                        // ENTER_EMAIL_PC screen as PARENT_PASS.
                        Bundle args = new Bundle();
                        args.putInt("PARENT_PASS", pass);
                        switchFragment(Fragments.ENTER_EMAIL_PC, SwitchFragmentEvent.Direction.REPLACE, args);
                    }
                }
            }
        });
    }

    private void setState() {
        // Hides texts per mode, using the same priority order as the listener in setPP.
        if (simpleEntrance || turnOff) {
            desc2.setVisibility(View.GONE);
        } else if (newPass) {
            passForgot.setVisibility(View.GONE);
            desc2.setVisibility(View.GONE);
        } else if (repeatPass) {
            desc.setVisibility(View.INVISIBLE);
            passForgot.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        passForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPassForgot();
            }
        });
    }

    private void toPassForgot() {
        switchFragment(Fragments.RESTORE_PASS_PC);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_enter_pass_pc_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        desc = (TextView) view.findViewById(R.id.tvDesc);
        desc2 = (TextView) view.findViewById(R.id.tvDesc2);
        passForgot = (TextView) view.findViewById(R.id.tvPassForgot);
        ppView = (ParentPasswordView) view.findViewById(R.id.parentPassword);
    }

    /**
     * Hides the keyboard while the server checks the entry. Status 1 opens PARENT_CTRL with the
     * password as PARENT_PASS; any other status clears the field and reopens the keyboard for
     * another try.
     */
    private void login2(final int pp) {
        hideKeyboard(ppView.getET());
        Api.Request.checkParentPassword(pp).subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
            @Override
            public void onNext(SimpleStatusResponse response) {
                if (response.status == 1) {
                    Bundle args = new Bundle();
                    args.putInt("PARENT_PASS", pp);
                    switchFragment(Fragments.PARENT_CTRL, SwitchFragmentEvent.Direction.REPLACE, args);
                } else {
                    toast(getString(R.string.incorrect_pc_pass));
                    ppView.clear();
                    showKeyboardResize(ppView.getET());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException he = (HttpException) e;
                    // Sticky posting keeps the latest event of this type in EventBus, so a
                    // subscriber that registers later still receives the error dialog.
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Makes two requests in sequence: the turn-off request is sent only after the check returns
     * status 1. On success, the local user's isKid is set false and PARENT_CTRL opens without
     * arguments; a non-1 turn-off status shows nothing.
     */
    private void toTurnOff2(final int pp) {
        hideKeyboard(ppView.getET());
        Api.Request.checkParentPassword(pp).subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
            @Override
            public void onNext(SimpleStatusResponse response) {
                if (response.status == 1) {
                    Api.Request.turnOffParentPassword(pp).subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                        @Override
                        public void onNext(SimpleStatusResponse response) {
                            if (response.status == 1) {
                                turnPassOff();
                                toast("Пароль удален");
                                switchFragment(Fragments.PARENT_CTRL, SwitchFragmentEvent.Direction.REPLACE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (e instanceof HttpException) {
                                HttpException he = (HttpException) e;
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                            } else {
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                            }
                        }
                    });
                } else {
                    toast(getString(R.string.incorrect_pc_pass));
                    ppView.clear();
                    showKeyboardResize(ppView.getET());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException he = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    private void turnPassOff() {
        // Updates the shared user object held by the Controller: false here after removal, true in
        // turnPassOn after a change.
        Controller.getInstance().getUser().isKid = false;
    }

    private void turnPassOn() {
        Controller.getInstance().getUser().isKid = true;
    }

    /**
     * Reached only after the repeat entry matched, so pp equals parentPassword here. A status-1
     * check leads to updateParentPassword with both values as strings; success sets isKid true and
     * shows a toast, without switching screens.
     */
    private void changePass2(final int pp) {
        Api.Request.checkParentPassword(pp).subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
            @Override
            public void onNext(SimpleStatusResponse response) {
                if (response.status == 1) {
                    Api.Request.updateParentPassword(String.valueOf(pp), String.valueOf(parentPassword))
                            .subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                                @Override
                                public void onNext(SimpleStatusResponse response) {
                                    if (response.status == 1) {
                                        turnPassOn();
                                        toast(getString(R.string.password_change));
                                    } else {
                                        toast(getString(R.string.something_went_wrong));
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof HttpException) {
                                        HttpException he = (HttpException) e;
                                        EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                                    } else {
                                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                    }
                                }
                            });
                } else {
                    toast(getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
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
