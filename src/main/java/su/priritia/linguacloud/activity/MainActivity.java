/*
 * Hosts the one fragment container and drives login, sync hand-off, deep-link and notification
 * routing, dialogs and billing results. onCreate finds the views, builds a Router with one
 * MainCommand per Fragments value and a FragmentNavigator over R.id.container, then shows the
 * login pager. EventBus events, received only between onResume and onPause, drive login sync,
 * progress, screen locks and fragment switches. Deep links and notification extras wait on a
 * WaitingThread until OnSyncEndEvent sets syncEnd, then switch fragments on the UI thread.
 * Controller singleton flags (runtime update, runtime lock, logout, image crop) are shared with
 * the sync code.
 */
package su.priritia.linguacloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;

import io.realm.Realm;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;

import su.priritia.flowcontrol.BundleCommand;
import su.priritia.flowcontrol.FragmentNavigator;
import su.priritia.flowcontrol.Router;
import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.MainSection;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.command.LoginSyncBatch;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.dialog.GoogleTtsDialog;
import su.priritia.linguacloud.dialog.hints.HowItWorks1HintDialog;
import su.priritia.linguacloud.dialog.hints.HowItWorks2HintDialog;
import su.priritia.linguacloud.event.CheckPremiumEvent;
import su.priritia.linguacloud.event.CreateAlertDialog;
import su.priritia.linguacloud.event.DebugIntentEvent;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.LockEvent;
import su.priritia.linguacloud.event.OnLoginEvent;
import su.priritia.linguacloud.event.OnSyncEndEvent;
import su.priritia.linguacloud.event.ProgressEvent;
import su.priritia.linguacloud.event.RuntimeProgressEvent;
import su.priritia.linguacloud.event.RuntimeUpdateEvent;
import su.priritia.linguacloud.event.SimpleDialogEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.event.TimeOutEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.fragments.properties.FragmentBehavior;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.helper.OfflineVocabularyHelper;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.helper.PremiumManager;
import su.priritia.linguacloud.helper.RuntimeUpdater;
import su.priritia.linguacloud.helper.StickerManager;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.ImageToCrop;
import su.priritia.linguacloud.model.NotificationData;
import su.priritia.linguacloud.model.NotificationResponse;
import su.priritia.linguacloud.model.WaitingThread;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.BackgroundSyncView;
import su.priritia.linguacloud.view.ButtonBarView;
import su.priritia.linguacloud.view.LoadingView;

public class MainActivity extends AppCompatActivity implements PremiumManager.BillingUpdatesListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final long THREAD_SLEEP = 500;

    static  {
        // Runs once when the class loads, before any instance exists, so every vector drawable in
        // the layouts can be inflated through the compat path.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Created in onCreate, handed to Controller so other screens speak through it, and stopped and
     * shut down in onDestroy.
     */
    private TextToSpeech mTTS;

    /**
     * Holds the behavior last applied by setButtonBarBehavior; it is overwritten on every fragment
     * change.
     */
    private FragmentBehavior fragmentBehavior;
    /**
     * Maps every Fragments key to a MainCommand; the navigator resolves keys through it, so a key
     * missing here could not be navigated to.
     */
    private Router<Fragments, BundleCommand> router;
    private FragmentNavigator<Fragments, BundleCommand> navigator;

    private ButtonBarView buttonBarView;

    private PremiumManager premiumManager;

    /**
     * Read by WaitingThread predicates that run off the main thread, hence volatile. It is set to
     * true on OnSyncEndEvent and this class never resets it.
     */
    private volatile boolean syncEnd;

    private FrameLayout frameProgress;
    private LoadingView loadingView;
    private BackgroundSyncView bsv;

    private FrameLayout frameLock;

    protected ProgressDialog progressDialog;

    /**
     * Created by checkSync on each login with the full-screen loadingView, then reused by
     * runtimeUpdate with the background sync view; null until the first login or runtime update.
     */
    private LoginSyncBatch lsb;

    /**
     * Called once the engine finishes binding; it reads mTTS, which onCreate assigns before the
     * engine can report back.
     */
    private TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {

        @Override
        public void onInit(int status) {
            if(status == TextToSpeech.SUCCESS) {
                // если все прошло нормально, то задаем язык для TTS
                Locale locale = new Locale("en");
                // English is requested; a result of LANG_MISSING_DATA or LANG_NOT_SUPPORTED leaves
                // speech unusable, and the toasts show the raw result code.
                int result = mTTS.setLanguage(locale);
                // Проверяем, все ли впорядке с языком, и поддерживает ли его
                // TTS, а может его данные не загружены или отсутствуют
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    // Выводим сообщение об ошибке
                    Log.e("TTS", "Извините, этот язык не поддерживается");
                    Log.e("TTS", "Ошибка!");
                    Toast.makeText(MainActivity.this, "TTS Ошибка!", Toast.LENGTH_SHORT).show();
                    Toast.makeText(MainActivity.this, "r " + result, Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e("TTS", "Ошибка!");
                Toast.makeText(MainActivity.this, "TTS Ошибка!", Toast.LENGTH_SHORT).show();
                Toast.makeText(MainActivity.this, "s " + status, Toast.LENGTH_LONG).show();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        frameProgress = (FrameLayout) findViewById(R.id.frameProgress);

        frameLock = (FrameLayout) findViewById(R.id.frameLock);

        loadingView = (LoadingView) findViewById(R.id.loadingView);

        bsv = (BackgroundSyncView) findViewById(R.id.backgroundSyncView);

        // Binding is asynchronous, so the language is set later in onInitListener, not here.
        mTTS = new TextToSpeech(this, onInitListener);

        // Order matters: the navigator must exist and the button bar must be found before
        // startFragment, which hides the bar and replaces the container content.
        initRoute();

        initButtonBar();

        startFragment();

        Controller.getInstance().setTTS(mTTS);

        // A cold start from a deep link or notification is routed here; the routing waits for sync
        // to end before opening any screen.
        if (getIntent() != null) {
            parseIntentWithLogWaiting(getIntent());

        }
        // Needs buttonBarView, so it must follow initButtonBar.
        setSticks();
        OfflineVocabularyHelper.tryCheck(this.getApplicationContext());
    }

    /**
     * Invoked only on CheckPremiumEvent; passing this as listener is what makes the billing
     * callbacks below arrive.
     */
    private void initPremiumManager() {
        premiumManager = new PremiumManager(this, this);
    }

    /**
     * An ACTION_VIEW intent with a URI is matched against two prefixes built from the base URL: a
     * group link must start with the group prefix, while a list link only has to contain the list
     * prefix. Any other intent falls back to reading notification extras from its bundle.
     */
    private void parseIntentWithLogWaiting(Intent tIntent) {
        if (tIntent.getAction() != null && tIntent.getAction().equals(Intent.ACTION_VIEW) && tIntent.getData() != null) {
            String prefixGroups = Consts.Network.getBaseUrl() + "s/" + "group/";
            String prefixLists = Consts.Network.getBaseUrl() + "s/" + "list/";
            if (tIntent.getData() != null && tIntent.getData().toString().startsWith(prefixGroups)) {
                sendInvitationToGroup(tIntent.getData());
            }
            if (tIntent.getData() != null && tIntent.getData().toString().contains(prefixLists)) {
                moveToList(tIntent.getData());
            }
        } else {
            tryParseBundle(tIntent);
        }
    }

    /**
     * Same routing as parseIntentWithLogWaiting; onNewIntent calls it when the new intent carries
     * a data URI.
     */
    private void tryParseIntentWithLogWaiting(Intent tIntent) {
        if (tIntent.getAction() != null && tIntent.getAction().equals(Intent.ACTION_VIEW) && tIntent.getData() != null) {
            String prefixGroups = Consts.Network.getBaseUrl() + "s/" + "group/";
            String prefixLists = Consts.Network.getBaseUrl() + "s/" + "list/";
            if (tIntent.getData() != null && tIntent.getData().toString().startsWith(prefixGroups)) {
                sendInvitationToGroup(tIntent.getData());
            }
            if (tIntent.getData() != null && tIntent.getData().toString().contains(prefixLists)) {
                moveToList(tIntent.getData());
            }
        } else {
            tryParseBundle(tIntent);
        }
    }

    /**
     * Delays parsing the extras until syncEnd becomes true, so the local database holds the lists
     * the notification points to; the logout flag is passed as the global interrupter of the wait.
     */
    private void tryParseBundle(final Intent intent) {
        WaitingThread.builder()
                .predicate(new Func0<Boolean>() {
                    @Override
                    public Boolean call() {
                        return syncEnd;
                    }
                })
                .onOK(new WaitingThread.WaitingResultListener() {
                    @Override
                    public void onError(String msg) {
                        Log.w(TAG, "onError: " + msg);
                    }

                    @Override
                    public void onOK(int i) {
                        // The fragment switch is posted to the UI thread, since onOK is not
                        // assumed to run there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                parseBundle(intent.getExtras());
                            }
                        });

                    }
                })
                .globalInterrupter(new Func0<Boolean>() {
                    @Override
                    public Boolean call() {
                        return Controller.getInstance().isSomeoneLogout();
                    }
                })
                .withLogs(false).build().start();
    }

    /**
     * Opens the online word list whose id is the last URI segment once sync has ended; for a link
     * ending in /list/42, wordlist_id 42 goes to WORDLIST_ONLINE.
     */
    private void moveToList(final Uri data) {
        WaitingThread.builder()
                .predicate(new Func0<Boolean>() {
                    @Override
                    public Boolean call() {
                        return syncEnd;
                    }
                })
                .onOK(new WaitingThread.WaitingResultListener() {
                    @Override
                    public void onError(String msg) {
                        Log.w(TAG, "onError: " + msg);
                    }

                    @Override
                    public void onOK(int i) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A last segment that is not a number makes parseInt throw on the
                                // UI thread.
                                int wordListId = Integer.parseInt(data.getLastPathSegment());
                                Bundle bundle = new Bundle();
                                bundle.putInt("wordlist_id", wordListId);
                                // Calls the EventBus handler directly rather than posting, so the
                                // switch happens even if the activity is not registered at that
                                // moment.
                                onMessageEvent(new SwitchFragmentEvent(Fragments.WORDLIST_ONLINE, bundle));
                            }
                        });

                    }
                })
                .globalInterrupter(new Func0<Boolean>() {
                    @Override
                    public Boolean call() {
                        return Controller.getInstance().isSomeoneLogout();
                    }
                })
                .withLogs(false).build().start();
    }

    /**
     * Same wait as moveToList, but the last segment is taken as a group id under MY_GROUPS_ID and
     * the STUDENT_CLASS screen is opened.
     */
    private void sendInvitationToGroup(final Uri data) {
        WaitingThread.builder()
                .predicate(new Func0<Boolean>() {
                    @Override
                    public Boolean call() {
                        return syncEnd;
                    }
                })
                .onOK(new WaitingThread.WaitingResultListener() {
                    @Override
                    public void onError(String msg) {
                        Log.w(TAG, "onError: " + msg);
                    }

                    @Override
                    public void onOK(int i) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                int groupId = Integer.parseInt(data.getLastPathSegment());
                                Bundle bundle = new Bundle();
                                bundle.putInt("MY_GROUPS_ID", groupId);
                                onMessageEvent(new SwitchFragmentEvent(Fragments.STUDENT_CLASS, bundle));
                            }
                        });

                    }
                })
                .globalInterrupter(new Func0<Boolean>() {
                    @Override
                    public Boolean call() {
                        return Controller.getInstance().isSomeoneLogout();
                    }
                })
                .withLogs(false).build().start();
    }

    /**
     * Three cases: a serializable "data" extra shows a notification dialog at once; a data URI
     * goes through deep-link routing; otherwise the extras bundle is parsed after sync.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent: ");

        if (intent.getSerializableExtra("data") != null) {
            parseIntent(intent);
        } else if (intent.getData() != null) {
            tryParseIntentWithLogWaiting(intent);
        } else {
            parseIntentWithLogWaiting(intent);
        }
    }

    /**
     * Acts only when both list_id and group_id are present; champ_id and is_new may be null and
     * are passed as they are into NotificationData.
     */
    private void parseBundle(Bundle bundle) {
        if (bundle != null && bundle.containsKey("list_id") && bundle.containsKey("group_id")) {
            String listId = bundle.getString("list_id");
            String groupId = bundle.getString("group_id");
            String champId = bundle.getString("champ_id");
            String isNew = bundle.getString("is_new");
            NotificationData data = new NotificationData(champId, isNew, groupId, listId);
            chooseFromNotification(data);
        }
    }

    /**
     * Picks a dialog by the sticker state of the notification; states other than these four are
     * ignored. The dialog title comes from the alertTitle extra.
     */
    private void parseIntent(Intent intent) {
        NotificationData notificationData = (NotificationData) intent.getSerializableExtra("data");

        if (notificationData != null) {
            StickerManager.State state = StickerManager.getState(notificationData);
            String title = intent.getStringExtra("alertTitle");
            switch (state) {
                case NEW_CHAMP:
                    newChampDialog(title, notificationData);
                    break;

                case NEW_LIST:
                    newListDialog(title, notificationData);
                    break;

                case PURPOSE:
                    purposeDialog(title, notificationData);
                    break;

                case TEACHER_GROUP:
                    newStudentDialog(title, notificationData);
                    break;
            }
        }
    }

    /**
     * Only PURPOSE and NEW_CHAMP are handled from a bundle; PURPOSE just shows a toast and
     * NEW_CHAMP opens the champ list.
     */
    private void chooseFromNotification(NotificationData notificationData) {
        if (notificationData != null) {
            StickerManager.State state = StickerManager.getState(notificationData);

            switch (state) {
                case PURPOSE:
                    Toast.makeText(this, "purpose", Toast.LENGTH_SHORT).show();
                    break;

                case NEW_CHAMP:
                    fragmentsTo(Fragments.CHAMP_LIST, notificationData);
                    break;
            }
        }
    }

    /**
     * Offers the list only if its copy already exists locally; otherwise a non-cancelable message
     * says the list is not loaded yet.
     */
    private void purposeDialog(String title, final NotificationData notificationData) {
        if (listCheck(notificationData.listId)) {
            // Empty listeners for the other buttons still matter, since customSimpleDialog adds a
            // button only when its listener is non-null.
            customSimpleDialog(title, getString(R.string.go_to_list), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fragmentsTo(Fragments.LIST_ITEMS, notificationData);
                }
            }, null, null, getString(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
        } else {
            simpleDialog("Список еще не загружен", false);
        }
    }


    private void newChampDialog(String title, final NotificationData notificationData) {
        if (listCheck(notificationData.listId)) {
            customSimpleDialog(title, getString(R.string.go_to_list), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fragmentsTo(Fragments.CHAMP_LIST, notificationData);
                }
            }, null, null, getString(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
        } else {
            simpleDialog("Список еще не загружен", false);
        }
    }

    private void newStudentDialog(String title, final NotificationData notificationData) {
        // Unlike the other dialogs there is no list check here, but fragmentsTo still checks
        // listId before opening STUDENTS_REQUESTS.
        customSimpleDialog(title, getString(R.string.go_to_group), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Group students are fetched first and the screen is opened only from onNext, so
                // the teacher group is set in Controller before the fragment reads it.
                Api.Request.getStudentsForGroup(notificationData.groupId).subscribe(new Api.DataSubscriber<Map<Integer, List>>() {
                    @Override
                    public void onNext(Map<Integer, List> integerListMap) {
                        Controller.getInstance().setTeacherGroup(DBController.getInstance().getGroup(notificationData.groupId));
                        fragmentsTo(Fragments.STUDENTS_REQUESTS, notificationData);
                    }
                });

            }
        }, null, null, getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
    }


    private void newListDialog(String title, final NotificationData notificationData) {
        if (listCheck(notificationData.listId)) {
            // Shows a single OK button; pressing it only prints the notification data.
            customSimpleDialog(title, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.printItem(notificationData);
                }
            }, null, null, null, null);
        } else {
            simpleDialog("Список еще не загружен", false);
        }
    }

    /**
     * Every branch is gated on the list copy existing locally, including STUDENTS_REQUESTS.
     * Fragments not listed in the switch do nothing even when the check passes.
     */
    private void fragmentsTo(Fragments fragments, NotificationData notificationData) {
        if (listCheck(notificationData.listId)) {
            switch (fragments) {
                case CHAMP_LIST:
                    Bundle bundle = new Bundle();
                    bundle.putInt("wordlist_id", notificationData.listId);
                    bundle.putInt("GROUP_ID", notificationData.groupId);
                    onMessageEvent(new SwitchFragmentEvent(Fragments.CHAMP_LIST, bundle));
                    break;

                case LIST_ITEMS:
                    // Three screens are pushed in order, the student lists, the student card for
                    // the group, then the list items, so Back walks up through each of them.
                    onMessageEvent(new SwitchFragmentEvent(Fragments.LISTS_AND_FOLDERS_STUDENT));

                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("MY_GROUPS_ID", notificationData.groupId);
                    onMessageEvent(new SwitchFragmentEvent(Fragments.STUDENT_CARD, bundle2));

                    Bundle bundle1 = new Bundle();
                    // The notification carries the id of the original list; the local copy is
                    // looked up and its own id is passed on. listCheck above ensures the copy
                    // exists.
                    WordList list = DBController.getInstance().getWordListByCopyOf(notificationData.listId);
                    bundle1.putInt("wordlist_id", list.getId());
                    onMessageEvent(new SwitchFragmentEvent(Fragments.LIST_ITEMS, bundle1));
                    break;

                case STUDENTS_REQUESTS:
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("GROUP_ID", notificationData.groupId);
                    onMessageEvent(new SwitchFragmentEvent(fragments, bundle3));
                    break;
            }

        } else {
            simpleDialog("Список еще не загружен", false);
        }

    }

    /**
     * Opens its own default Realm and closes it before returning, so no live Realm object escapes;
     * only whether a copy of wordListId exists is returned.
     */
    private boolean listCheck(int wordListId) {
        Realm realm = Realm.getDefaultInstance();
        WordList list = NotMainRealm.getWordListByCopyOf(wordListId, realm);
        realm.close();
        return list != null;
    }

    /**
     * Counts are shown from local data at once, then refreshed after each checkObs response on the
     * main thread, once for the student badge and once for the teacher badge.
     */
    private void setSticks() {
        buttonBarView.setStudentStickerCount(StickerManager.getFor(0, 0, StickerManager.State.TOP).size());
        StickerManager.checkObs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Api.DataSubscriber<NotificationResponse>() {
                    @Override
                    public void onNext(NotificationResponse notificationResponse) {
                        buttonBarView.setStudentStickerCount(StickerManager.getFor(0, 0, StickerManager.State.TOP).size());
                    }
                });

        buttonBarView.setTeacherStickerCount(StickerManager.getFor(0, 0, StickerManager.State.TOP_TEACHER).size());
        StickerManager.checkObs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Api.DataSubscriber<NotificationResponse>() {
                    @Override
                    public void onNext(NotificationResponse notificationResponse) {
                        buttonBarView.setTeacherStickerCount(StickerManager.getFor(0, 0, StickerManager.State.TOP_TEACHER).size());
                    }
                });
    }

    /**
     * The engine is stopped and shut down before super so its service binding is released with the
     * activity.
     */
    @Override
    public void onDestroy() {
        if (mTTS != null) {
            mTTS.stop();
            mTTS.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Unregistering here pairs with registering in onResume; events posted while paused are not
     * delivered to this activity.
     */
    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 140 is forwarded to the fragment in the container; other results stop
        // at the activity.
        if (requestCode == 140) {
            // передаем результат текущему фрагменту
            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fr != null) {
                fr.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
        // A pending crop request left in Controller is handled on resume, for example when
        // returning from the camera or gallery.
        if (Controller.getInstance().getImageCrop() != null) {
            makeBundleToCropPhoto();
        }

    }

    /**
     * Runs on the posting thread, so UI work in showHintDialog is posted to the UI thread. Setting
     * syncEnd releases waiting deep-link threads, and clearing the logout flag stops them from
     * being interrupted.
     */
    @Subscribe
    public void onEvent(OnSyncEndEvent event) {
        updateSync(event.getSyncKey(), event.getListKey());
        RuntimeUpdater.getInstance().on();
        syncEnd = true;
        Controller.getInstance().setSomeoneLogout(false);

        showHintDialog();
    }

    /**
     * Shows the chain of hint dialogs only the first time, since the flag is saved before showing.
     * Each dialog opens the next from its callback, and the last step offers the Play Store page
     * only when the TTS package check returns false.
     */
    private void showHintDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Preferences.getHintDialog(HowItWorks1HintDialog.class.getSimpleName(), MainActivity.this)) {
                    Preferences.saveHintDialog(HowItWorks1HintDialog.class.getSimpleName(), MainActivity.this);

                    new HowItWorks1HintDialog(MainActivity.this).make(new ICommand<Void>() {
                        @Override
                        public void exec(Void i) {
                            new HowItWorks2HintDialog(MainActivity.this).make(new ICommand<Void>() {
                                @Override
                                public void exec(Void i) {
                                    GoogleTtsDialog.googleTtsPackageCheck(MainActivity.this, new ICommand<Boolean>() {
                                        @Override
                                        public void exec(Boolean i) {
                                            if (!i) {
                                                GoogleTtsDialog dialog = new GoogleTtsDialog(MainActivity.this);
                                                dialog.make(new ICommand<Void>() {
                                                    @Override
                                                    public void exec(Void i) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts")));
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * A login that times out clears the login, returns to the login pager and hides the progress
     * overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimeOutEvent event) {
        Controller.getInstance().clearLogin();
        startFragment();
        hideProgress();
        Toast.makeText(this, getString(R.string.start_error), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockEvent event) {
        // The lock frame covers the screen while event.lock is true.
        frameLock.setVisibility(event.lock ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DebugIntentEvent event) {
        startActivity(Intent.createChooser(Utils.debugIntent(event.getTitle(), event.getDesc()), null));
    }

    /**
     * Runs on the posting thread and starts a fresh LoginSyncBatch bound to loadingView.
     */
    @Subscribe
    public void onEvent(OnLoginEvent event) {
        checkSync(event.isWithStudentTeacherGroup());
    }

    @Subscribe
    public void onEvent(RuntimeUpdateEvent event) {
        runtimeUpdate();
    }

    /**
     * Starts a background sync only when none is running and no game or word-editing screen holds
     * the runtime lock. The flag is set first, so a second event arriving meanwhile is ignored.
     */
    private void runtimeUpdate() {
        Log.i(TAG, "runtimeUpdate: " + Controller.getInstance().isRuntimeUpdate());
        if ((!Controller.getInstance().isRuntimeUpdate()) && (!Controller.getInstance().isRuntimeLock())) {
            Controller.getInstance().setRuntimeUpdate(true);
            if (lsb == null) {
                // The first runtime update builds the batch around the background sync view; later
                // ones reuse lsb but pass bsv again, since lsb may have been built by checkSync
                // with loadingView.
                lsb = new LoginSyncBatch(bsv, true);
                lsb.checkKeys(getApplicationContext());
            } else {
                lsb.checkKeys(bsv, getApplicationContext());
            }
        }
    }

    /**
     * The withGroups flag only selects the two-argument constructor; both branches replace lsb and
     * check keys.
     */
    private void checkSync(boolean withGroups) {
        if (!withGroups) {
            lsb = new LoginSyncBatch(loadingView);
            lsb.checkKeys(getApplicationContext());
        } else {
            lsb = new LoginSyncBatch(loadingView, true);
            lsb.checkKeys(getApplicationContext());
        }
    }

    /**
     * Stores the keys returned by the sync for the current user and remembers that user's id as
     * the last login.
     */
    private void updateSync(String syncKey, String listKey) {
        LoginSyncBatch.saveKeysToUser(getApplicationContext(), syncKey, listKey);
        Preferences.saveLastLogin(Controller.getInstance().getUser().userId, getApplicationContext());
    }

    /**
     * Passes the cropped image path and a type code to USER_PHOTO; an image type other than PHOTO
     * or GALLERY leaves CROP_TYPE unset.
     */
    private void makeBundleToCropPhoto() {
        Bundle bundle = new Bundle();

        bundle.putString("IMAGE_TO_CROP", Controller.getInstance().getImageCrop().getPath());
        switch (Controller.getInstance().getImageCrop().getIt()) {
            case PHOTO:
                bundle.putInt("CROP_TYPE", ImageToCrop.ImageType.PHOTO.getT());
                break;

            case GALLERY:
                bundle.putInt("CROP_TYPE", ImageToCrop.ImageType.GALLERY.getT());
                break;
        }

        navigator.replaceTo(Fragments.USER_PHOTO, bundle);
        // Cleared after use so the next onResume does not open the crop screen again.
        Controller.getInstance().setImageCrop(null);
    }

    @Override
    public void onBackPressed() {
        // Leaving the couple game drops the champ words and stats held in Controller.
        if (navigator.getCurrentState() == Fragments.GAME_COUPLE) {
            Controller.getInstance().setChampWords(null);
            Controller.getInstance().setChampStats(null);
        }

        // When the navigator can step back, the bar follows the new state; from the settings root
        // Back goes to lists; from any other root it asks before closing.
        if (navigator.back()) {
            setButtonBarBehavior(navigator.getCurrentState());
        } else if (backToListAndFolders()) {
            setFragment(Fragments.LISTS_AND_FOLDERS);
        } else {
            exitDialog();
        }
    }

    private boolean backToListAndFolders() {
        return navigator.getCurrentState() == Fragments.SETTINGS_MAIN;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressEvent event) {
        if (!event.isShow()) {
            hideProgress();
        } else {
            showProgress();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RuntimeProgressEvent event) {
        event.isShow();
    }



    private void hideRuntimeProgress() {
        bsv.hide();
    }

    private void showRuntimeProgress() {
        bsv.show();
    }

    private void hideProgress() {
        loadingView.setComplete();
        frameProgress.setVisibility(View.GONE);
    }

    /**
     * Resets the loading view to 0 before showing the overlay, so each run starts from empty.
     */
    private void showProgress() {
        loadingView.setProgress(0);
        frameProgress.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SimpleDialogEvent event) {
        simpleDialog(event.getText(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateAlertDialog event) {
        customSimpleDialog(event);
    }

    /**
     * Used for plain messages; with cancelable false only the OK button closes the dialog.
     */
    private void simpleDialog(String msg, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void customSimpleDialog(CreateAlertDialog event) {
        customSimpleDialog(event.getText(),
                event.getOk(), event.getOkListener(),
                event.getNo(), event.getNoListener(),
                event.getNeutral(), event.getNeutralListener());
    }

    /**
     * A button is added only when its listener is non-null, so passing a label with a null
     * listener leaves that button out. The dialog can always be dismissed with Back or an outside
     * tap.
     */
    private void customSimpleDialog(String msg,
                                    String ok, OnClickListener okListener,
                                    String no, OnClickListener noListener,
                                    String neutral, OnClickListener neutralListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(true);
        if (okListener != null) {
            builder.setPositiveButton(ok, okListener);
        }
        if (noListener != null) {
            builder.setNegativeButton(no, noListener);
        }
        if (neutralListener != null) {
            builder.setNeutralButton(neutral, neutralListener);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void customSimpleDialog(@StringRes int msg,
                                    @StringRes int ok, OnClickListener okListener,
                                    @StringRes int no, OnClickListener noListener,
                                    @StringRes int neutral, OnClickListener neutralListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(true);
        if (okListener != null) {
            builder.setPositiveButton(ok, okListener);
        }
        if (noListener != null) {
            builder.setNegativeButton(no, noListener);
        }
        if (neutralListener != null) {
            builder.setNeutralButton(neutral, neutralListener);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sticker counts are refreshed asynchronously and do not delay the switch below. Errors from
     * either check are posted as sticky ErrorDialogEvent, carrying the HTTP message and code when
     * available.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SwitchFragmentEvent event) {
        StickerManager.checkObs().observeOn(AndroidSchedulers.mainThread()).subscribe(new Api.DataSubscriber<NotificationResponse>() {
            @Override
            public void onNext(NotificationResponse notificationResponse) {
                buttonBarView.setStudentStickerCount(StickerManager.getFor(0, 0, StickerManager.State.TOP_STUDENT).size());
                StickerManager.checkObs().observeOn(AndroidSchedulers.mainThread()).subscribe(new Api.DataSubscriber<NotificationResponse>() {
                    @Override
                    public void onNext(NotificationResponse o) {
                        buttonBarView.setStudentStickerCount(StickerManager.getFor(0, 0, StickerManager.State.TOP_STUDENT).size());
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

                buttonBarView.setTeacherStickerCount(StickerManager.getFor(0, 0, StickerManager.State.TOP_TEACHER).size());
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

        // Opening a game while a runtime update runs is refused with a message; otherwise the
        // switch is made according to the event direction.
        if (!checkGamesFragment(event.getStates())) {
            switch (event.getDirection()) {
                case REPLACE:
                    navigator.replaceTo(event.getStates(), event.getBundle());
                    break;

                case FORWARD:
                    // Forwarding to a main screen first empties the back stack, so Back from it
                    // does not return to earlier screens.
                    if (event.getStates().getFragmentBehavior().isMain()) {
                        clearBackStack();
                    }
                    navigator.forwardTo(event.getStates(), event.getBundle());
                    break;

                case BACKTO:
                    navigator.backTo(event.getStates());
                    break;

                case BACK:
                    navigator.back();
                    break;

                default:
                    navigator.forwardTo(event.getStates(), event.getBundle());
            }

            // Uses the event's target state for the bar even for BACK, where the navigator may
            // land elsewhere.
            setButtonBarBehavior(event.getStates());
        } else {
            customSimpleDialog(getString(R.string.runtime_update), getString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null, null, null, null);
        }
    }

    /**
     * Also sets the runtime lock as a side effect: games and word-editing screens lock, any other
     * screen unlocks. Only games are blocked, for example NEW_WORD during an update locks and
     * returns false, GAME_SAY during an update returns true.
     */
    private boolean checkGamesFragment(Fragments fragments) {
        if (isGamesFragment(fragments) || isWordEditingFragments(fragments)) {
            Controller.getInstance().setRuntimeLock(true);
        } else {
            Controller.getInstance().setRuntimeLock(false);
        }
        return (isGamesFragment(fragments)) && Controller.getInstance().isRuntimeUpdate();
    }

    private boolean isGamesFragment(Fragments fragments) {
        return fragments == Fragments.GAME_CARDS
                || fragments == Fragments.GAME_CLOSE
                || fragments == Fragments.GAME_COLLECT
                || fragments == Fragments.GAME_COUPLE
                || fragments == Fragments.GAME_COMPLETE
                || fragments == Fragments.GAME_HEAR
                || fragments == Fragments.GAME_MODE
                || fragments == Fragments.GAME_SAY
                || fragments == Fragments.GAME_SELECT
                || fragments == Fragments.PLAY_AND_LEARN
                || fragments == Fragments.NEW_PLAY_AND_LEARN
                || fragments == Fragments.CHOOSE_WORDS
                || fragments == Fragments.NEW_GAME_CARDS;
    }

    private boolean isWordsFragment(Fragments fragments) {
        return fragments == Fragments.WORDS || fragments == Fragments.WORD_LIST_ST;
    }

    private boolean isWordEditingFragments(Fragments fragments) {
        return fragments == Fragments.NEW_WORD || fragments == Fragments.TRANSLATE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckPremiumEvent event) {
        initPremiumManager();
    }

    //----------------------------------------------------------------------------------------//
    /* ****************************** main part *********************************************** */
    //----------------------------------------------------------------------------------------//

    private void startFragment() {
        // Clears the back stack and hides the bar before showing the login pager, so Back cannot
        // return into a logged-in screen.
        clearBackStack();
        buttonBarView.setVisibility(View.GONE);
        navigator.replaceTo(Fragments.LOGIN_PAGER);
    }

    private void initButtonBar() {
        buttonBarView = (ButtonBarView) findViewById(R.id.buttonBar);
        buttonBarView.setSectionListener(new ICommand<MainSection>() {
            @Override
            public void exec(MainSection i) {
                setMainSection(i);
            }
        });
    }

    /**
     * The back stack is cleared before each section switch, so a section always starts at its root
     * screen.
     */
    private void setMainSection(MainSection mainSection) {
        clearBackStack();
        buttonBarView.setSection(mainSection);
        switch (mainSection) {
            case TEACHER:
                checkTeacher();
                break;

            case STUDENT:
                studentCheck();
                break;

            case LISTS:
                setFragment(Fragments.LISTS_AND_FOLDERS);
                break;

            case SETTINGS:
                setFragment(Fragments.SETTINGS_MAIN);
                break;

            case SEARCH:
                setFragment(Fragments.SEARCH_MAIN);
                break;

            default:
                setFragment(Fragments.LISTS_AND_FOLDERS);
                break;
        }
    }

    private void studentCheck() {
        // Students in a group see their lists; otherwise an empty state is shown.
        if (DBController.getInstance(10).amIInAGroup()) {
            setFragment(Fragments.LISTS_AND_FOLDERS_STUDENT);
        } else {
            setFragment(Fragments.STUDENT_EMPTY);
        }
    }

    private void checkTeacher() {
        // Teachers with at least one group see their lists; otherwise an empty state is shown.
        if (DBController.getInstance(11).isAnyGroupCreated()) {
            setFragment(Fragments.LISTS_N_FOLDERS_TEACHER);
        } else {
            setFragment(Fragments.TEACHER_EMPTY);
        }
    }

    /**
     * Pops once per entry counted at the start; popBackStack is asynchronous, so the pops run
     * after this method returns.
     */
    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        int backCount = manager.getBackStackEntryCount();
        if (backCount == 0) {
            return;
        }

        for (int i = 0; i < backCount; i++) {
            manager.popBackStack();
        }
    }

    private void setFragment(Fragments fragments) {
        setFragment(fragments, new Bundle());
    }

    /**
     * Replaces the container content and updates the bar to match the new screen.
     */
    private void setFragment(Fragments fragments, Bundle bundle) {
        navigator.replaceTo(fragments, bundle);
        setButtonBarBehavior(fragments);
    }

    private void setButtonBarBehavior(Fragments fragments) {
        // The behavior comes from the Fragments value, so bar visibility and section are fixed per
        // screen type.
        fragmentBehavior = fragments.getFragmentBehavior();
        if (fragmentBehavior.withButtonBar()) {
            buttonBarView.setVisibility(View.VISIBLE);
            buttonBarView.setSection(fragmentBehavior.getSection());
        } else {
            buttonBarView.setVisibility(View.GONE);
        }
    }

    //----------------------------------------------------------------------------------------//
    /* ****************************** navigation ********************************************** */
    //----------------------------------------------------------------------------------------//

    private void initRoute() {
        router = new Router<>();
        clearBackStack();
        // Fragments are created from their key and arguments through BaseFragment.newInstance and
        // placed in R.id.container.
        navigator = new FragmentNavigator<Fragments, BundleCommand>(router, getSupportFragmentManager(), R.id.container) {
            @Override
            protected Fragment createFragment(Fragments key, Bundle arg) {
                return BaseFragment.newInstance(key, arg);
            }
        };

        // One command per enum value, so every Fragments key is routable.
        for (Fragments fragment : Fragments.values()) {
            router.add(fragment, new MainCommand(fragment));
        }
    }

    /**
     * Wraps a navigation step so that the soft keyboard is hidden whenever the screen changes.
     */
    private class MainCommand extends BundleCommand {
        private Fragments state;

        public MainCommand(Fragments state) {
            this.state = state;
        }

        @Override
        public void forward(Bundle bundle) {
            View view = MainActivity.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // The keyboard is hidden before forwarding, while the focused view still belongs to
            // the old screen.
            super.forward(bundle);
        }

        /**
         * Does not call super; it only hides the keyboard and rebuilds the options menu for the
         * screen shown after the step back.
         */
        @Override
        public void rollback() {
            View view = MainActivity.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            MainActivity.this.invalidateOptionsMenu();
        }
    }

    /**
     * Confirms before finishing the activity; No only dismisses.
     */
    private void exitDialog() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage("Закрытие программы! Вы действительно хотите выйти?")
                .setNegativeButton("Нет", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Да", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                        dialog.dismiss();
                    }
                }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorDialogEvent event) {
    }

    //----------------------------------------------------------------------------------------//
    /* ****************************** billing ************************************************* */
    //----------------------------------------------------------------------------------------//

    @Override
    public void onBillingClientSetupFinished() {
        // premiumManager is assigned only in initPremiumManager; purchases are checked only when
        // the query reports success.
        premiumManager.queryPurchases(new ICommand2<Boolean, Purchase.PurchasesResult>() {
            @Override
            public void exec(Boolean ok, Purchase.PurchasesResult purchasesResult) {
                if (ok) {
                    checkPurchases(purchasesResult.getPurchasesList());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        checkPurchases(purchases);
    }

    /**
     * On a valid purchase, the value from the check is saved for the user, kept in Controller, and
     * sent divided by 1000 and cut to int, so 1500000 becomes 1500.
     */
    private void checkPurchases(List<Purchase> purchases) {
        premiumManager.check(purchases, new ICommand2<Boolean, Long>() {
            @Override
            public void exec(Boolean ok, Long aLong) {
                if (ok) {
                    MultiUserHelper.updateExpDate(Controller.getInstance().getUser().userId, aLong, MainActivity.this);
                    Controller.getInstance().setPremium(aLong);
                    Api.Request.setExpDate((int) (aLong / 1000)).subscribe();
                }
            }
        });
    }

    @Override
    public void onConsumeFinished(String token, int result) {
    }

}
