/*
 * Asks for the parent password and checks it with the server before the online word list can be
 * opened. onCreate keeps a nested Bundle from the arguments. When the check succeeds, that Bundle
 * is handed unchanged to the word-list screen, which replaces this one. Input arrives through a
 * listener on the ParentPasswordView, and each submitted value starts its own network request. Any
 * failure is shown through a sticky ErrorDialogEvent on the default EventBus.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.SimpleStatusResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ParentPasswordView;
import su.priritia.linguacloud.view.ToolbarView;

public class ParentPasswordFragment extends BaseFragment {

    private static final String TAG = "ParentPasswordFragment";
    private ToolbarView toolbar;
    private ParentPasswordView ppView;
    /**
     * The nested Bundle meant for the next screen; it is null when the "OUTTER_BUNDLE" key is
     * missing, and it is then forwarded as null.
     */
    private Bundle outerBundle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is spelled exactly as the screen that opens this one must write it; a different
        // spelling leaves outerBundle null.
        outerBundle = getArguments().getBundle("OUTTER_BUNDLE");
        Utils.printBundle(getArguments());
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.PARENT_PASSWORD;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_password, container, false);
        setViews(view);
        setToolBar();
        setPP();
        return view;
    }

    private void setPP() {
        // Opens the soft keyboard on the password field as soon as the view is built, so the user
        // can type right away.
        showKeyboardResize(ppView.getET());
        ppView.setPpListener(new ICommand<Integer>() {
            @Override
            public void exec(Integer param) {
                // Every value the view submits starts a fresh request; only status 1 navigates,
                // and any other status does nothing at all, with no message and no screen change.
                Api.Request.checkParentPassword(param).subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                    @Override
                    public void onNext(SimpleStatusResponse status) {
                        if (status.status == 1) {
                            switchFragment(Fragments.WORDLIST_ONLINE, SwitchFragmentEvent.Direction.REPLACE, outerBundle);
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                        // The base handler runs first, then a dialog event is posted: an
                        // HttpException supplies its HTTP message and status code, and any other
                        // error supplies only its message text.
                        super.onError(th);
                        if (th instanceof HttpException) {
                            HttpException err = (HttpException) th;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(err.message(), err.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(th.getMessage()));
                        }
                    }
                });
            }
        });
    }

    private void setToolBar() {
        toolbar.setTitle(R.string.password);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // The callback can fire after the fragment has been detached, when getActivity()
                // returns null, so the check keeps it from throwing.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        ppView = (ParentPasswordView) view.findViewById(R.id.parentPassword);
    }
}
