/*
 * Lets the user choose translations for one word of a wordlist, either a new word or, in edit
 * mode, a stored word found by its ID. Each change to the word field starts a lookup: online
 * through the API, or offline by searching the cached vocabularies. The results fill a checkable
 * suggestion list. Checked suggestions, typed-in entries and stored translations become removable
 * chips in a flow layout, and the two adapters keep each other's chips and check marks in step.
 * Applying needs at least one chip; it then checks the wordlist for another word with the same
 * text, and either opens the duplicate screen or writes the word and its translations to Realm,
 * uploads them and navigates back.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;
import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.functions.Func2;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.ListUploader;
import su.priritia.linguacloud.helper.OfflineVocabularyHelper;
import su.priritia.linguacloud.helper.SimpleTextWatcher;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.WordSaver;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.utils.UtilsTransform;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.TranslationByWord;
import su.priritia.linguacloud.model.UploadWord2;
import su.priritia.linguacloud.model.Vocabulary;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.SyncApi;
import su.priritia.linguacloud.view.ToolbarView;
import su.priritia.linguacloud.view.TranslateCheckItemView;
import su.priritia.linguacloud.view.TranslateItemView;

/**
 * Shared state ties the flow together: translateAdapter's list is what gets saved, while
 * checkAdapter only mirrors which suggestions match a chip, and lookup holds the one request
 * currently allowed to update the screen.
 */
public class TranslateFragment extends BaseFragment{

    private static final String TAG = "TranslateFragment";

    private RecyclerView recyclerView;
    private FlowLayout flowTranslate;
    private EditText word;
    private EditText input;
    private ImageView multitran, lingvo;
    private FrameLayout add, edit;
    private ToolbarView toolbar;
    private ConstraintLayout clRoot;
    private CheckedAdapter checkAdapter;
    /**
     * Created with the fragment rather than with the view, so its list outlives a recreated view
     * until initList replaces it.
     */
    private TranslateAdapter translateAdapter = new TranslateAdapter();
    //EXTRAS
    private String wordToTranslate;
    /**
     * In new-word mode WORD_ID is usually absent, so wordID is the Bundle default of 0 there.
     */
    private int wordlistID, wordID;
    /**
     * wordEdit selects edit mode everywhere it matters: lookup, renaming on text change, the
     * duplicate check and the save path.
     */
    private boolean wordEdit, editWord;
    /**
     * Each new lookup unsubscribes this first, so a slower reply for older text cannot overwrite
     * the suggestions for the text now in the field.
     */
    private Subscription lookup;
    /**
     * Keys of the map built by zip, keeping the online suggestions apart from the translations
     * stored for the word.
     */
    private static final int ONLINE_TR = 1,
                             DB_TR     = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must not be null here; missing keys fall back to Bundle defaults: a null
        // word, 0 for both ids and false for edit mode.
        wordToTranslate = getArguments().getString("NEW_WORD");
        wordlistID      = getArguments().getInt("wordlist_id");
        wordEdit        = getArguments().getBoolean("WORD_EDIT");
        wordID          = getArguments().getInt("WORD_ID");

        Utils.printBundle(getArguments());
        Log.i(TAG, "onCreate: " + wordID);
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.TRANSLATE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // checkIfBackTo runs before setViews because setViews copies wordToTranslate into the word
        // field. setListeners runs last so that setText calls during setup do not fire the text
        // watcher's lookup or rename.
        View rootView = inflater.inflate(R.layout.fragment_translate, container, false);
        checkIfBackTo();
        setViews(rootView);
        setToolbar();
        initList();
        setListeners();

        return rootView;
    }

    /**
     * When the Controller holds a bundle, its values replace the ones read from the arguments in
     * onCreate. It is cleared at once, so it is applied at most once.
     */
    private void checkIfBackTo() {
        Bundle bundle = Controller.getInstance().getWordDuplicate();
        if(bundle != null){
            wordToTranslate = bundle.getString("NEW_WORD");
            wordlistID      = bundle.getInt("wordlist_id");
            wordEdit        = bundle.getBoolean("WORD_EDIT");
            wordID          = bundle.getInt("WORD_ID");

            Controller.getInstance().setWordDuplicate(null);
        }
    }

    private void initList() {
        // The view is made again only on the way back from the duplicate screen; the chips chosen
        // for the duplicate word are not the next word's.
        translateAdapter.clearAndAdd(new ArrayList<String>());
        // A fresh suggestion adapter for each view; its constructor installs the click handler
        // that toggles chips.
        checkAdapter = new CheckedAdapter();
        recyclerView.setAdapter(checkAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Starts the first lookup for the argument word, or in edit mode loads the stored word and
        // its translations.
        setWord2(wordToTranslate);
    }

    /**
     * In new-word mode it looks up s and shows every result as an unchecked suggestion. In edit
     * mode s is not used: the word is read by wordID, its text goes into the field, and a lookup
     * for that text is combined with the stored translations.
     */
    private void setWord2(String s) {
        if(!wordEdit){
            if (lookup != null) lookup.unsubscribe();
            lookup = getTranslations(s).subscribe(new Api.DataSubscriber<List<TranslationByWord>>() {
                @Override
                public void onNext(List<TranslationByWord> translates) {
                    // A null result leaves the current suggestions untouched.
                    if(translates != null){
                        List<CheckableItem<TranslationByWord>> checkableItems = new ArrayList<>();
                        for (int i = 0; i < translates.size(); i++) {
                            checkableItems.add(new CheckableItem<>(translates.get(i)));

                        }
                        checkAdapter.setItems(checkableItems);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // HTTP failures pass the status message and code to the dialog event, other
                    // errors only their message; postSticky keeps the event for a subscriber that
                    // registers later.
                    if(e instanceof HttpException){
                        HttpException error = (HttpException) e;
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                    } else {
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                }
            });
        } else {
            // Observable.just takes a value already computed, so getWord runs here on the calling
            // thread before anything subscribes.
            Observable.just(DBController.getInstance().getWord(wordID))
                    .subscribe(new Api.DataSubscriber<Word>() {
                        @Override
                        public void onNext(Word words) {
                            word.setText(words.getWord());
                            if (lookup != null) lookup.unsubscribe();
                            // zip emits one map only after both sources have emitted; the stored
                            // translations are read when zip is built, not when the online reply
                            // arrives.
                            lookup = Observable.zip(getTranslations(word.getText().toString()), Observable.just(DBController.getInstance().getTranslates(wordID)), new Func2<List<TranslationByWord>, List<Translate>, Map<Integer, List>>() {
                                @Override
                                public Map<Integer, List> call(List<TranslationByWord> online, List<Translate> DB) {
                                    Map<Integer, List> map = new HashMap<>();
                                    map.put(ONLINE_TR, online);
                                    map.put(DB_TR, DB);
                                    return map;
                                }
                            }).subscribe(new Api.DataSubscriber<Map<Integer, List>>() {
                                @Override
                                public void onNext(Map<Integer, List> map) {

                                    // Suggestions are set before the stored translations are
                                    // handled, so setCheckedByName below has items to tick.
                                    List<TranslationByWord> translate = map.get(ONLINE_TR);
                                    if (translate != null) {
                                        checkAdapter.setItems(UtilsTransform.asCheckableItems(translate));
                                    }

                                    List<Translate> translates = map.get(DB_TR);
                                    if (translates != null) {
                                        List<String> collect = new ArrayList<>();
                                        for (int i = 0; i < translates.size(); i++) {
                                            collect.add(translates.get(i).getTitle());

                                        }
                                        // Replaces, as editCurrentWord does, so that a watcher's
                                        // reply landing first does not duplicate chips.
                                        translateAdapter.clearAndAdd(collect);
                                        // setCheckedByName compares titles exactly, so a stored
                                        // "Cat" does not tick a suggestion titled "cat" even
                                        // though it is shown as a chip.
                                        for (int i = 0; i < collect.size(); i++) {
                                            checkAdapter.setCheckedByName(collect.get(i));
                                        }
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);

                                    if(e instanceof HttpException){
                                        HttpException error = (HttpException) e;
                                        EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                                    } else {
                                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if(e instanceof HttpException){
                                HttpException error = (HttpException) e;
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                            } else {
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                            }
                        }
                    });

        }
    }

    /**
     * Renames the stored word to toEdit straight away in its own Realm transaction, then reruns
     * the lookup and reloads the stored translations the same way setWord2 does in edit mode.
     * Because the text watcher calls it on each change, every edit of the field is written to the
     * database before apply is pressed.
     */
    private void editCurrentWord(final String toEdit) {

        // A separate Realm instance; wordFromRealm belongs to it, so the word object is only
        // touched before close.
        final Realm realmBroad = Realm.getDefaultInstance();
        Observable.just(NotMainRealm.getWord(wordID, realmBroad)).subscribe(new Api.DataSubscriber<Word>() {
            @Override
            public void onNext(Word wordFromRealm) {
                realmBroad.beginTransaction();
                wordFromRealm.setWord(toEdit);
                realmBroad.commitTransaction();
                editWord = true;
                editWord = false;
                realmBroad.close();

                if (lookup != null) lookup.unsubscribe();
                // The lookup uses the field's current text, and the stored side is read again
                // under wordID, so chips reflect what is saved now.
                lookup = Observable.zip(getTranslations(word.getText().toString()), Observable.just(DBController.getInstance().getTranslates(wordID)), new Func2<List<TranslationByWord>, List<Translate>, Map<Integer, List>>() {
                    @Override
                    public Map<Integer, List> call(List<TranslationByWord> online, List<Translate> DB) {
                        Map<Integer, List> map = new HashMap<>();
                        map.put(ONLINE_TR, online);
                        map.put(DB_TR, DB);
                        return map;
                    }
                }).subscribe(new Api.DataSubscriber<Map<Integer, List>>() {
                    @Override
                    public void onNext(Map<Integer, List> map) {

                        List<TranslationByWord> translate = map.get(ONLINE_TR);
                        if (translate != null) {
                            checkAdapter.setItems(UtilsTransform.asCheckableItems(translate));
                        }

                        List<Translate> translates = map.get(DB_TR);
                        if (translates != null) {
                            List<String> collect = new ArrayList<>();
                            for (int i = 0; i < translates.size(); i++) {
                                collect.add(translates.get(i).getTitle());

                            }
                            // Replacing the chips with the stored titles drops chips added since
                            // the last save that were not yet applied.
                            translateAdapter.clearAndAdd(collect);
                            for (int i = 0; i < collect.size(); i++) {
                                checkAdapter.setCheckedByName(collect.get(i));
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        if(e instanceof HttpException){
                            HttpException error = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(e instanceof HttpException){
                    HttpException error = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });

    }

    /**
     * Single entry point for lookups; it hands the word to getTranslations2 unchanged.
     */
    private Observable<List<TranslationByWord>> getTranslations(String word) {
        return getTranslations2(word);
    }

    private Observable<List<TranslationByWord>> getTranslations2(final String word) {
        // Connectivity is checked once, when the observable is built, not when it is subscribed.
        if(Utils.isOnline(getContext()))
            return Api.Request.getTranslation(word);
        else
            return OfflineVocabularyHelper.getOffline(getContext())
                    .flatMap(new Func1<List<Vocabulary>, Observable<Vocabulary>>() {
                        @Override
                        public Observable<Vocabulary> call(List<Vocabulary> vocabularies) {
                            // Flattens the vocabulary list so each vocabulary can be filtered on
                            // its own.
                            return Observable.from(vocabularies);
                        }
                    })
                    .filter(new Func1<Vocabulary, Boolean>() {
                        @Override
                        public Boolean call(Vocabulary vocabulary) {
                            // Case-insensitive substring match: the word "run" keeps titles "Run",
                            // "running" and "rerun". An empty word matches every title, so all
                            // cached translations come back.
                            return vocabulary.title.toLowerCase().contains(word.toLowerCase());
                        }
                    })
                    .map(new Func1<Vocabulary, List<TranslationByWord>>() {
                        @Override
                        public List<TranslationByWord> call(Vocabulary vocabulary) {
                            return vocabulary.translates;
                        }
                    })
                    .toList()
                    .map(new Func1<List<List<TranslationByWord>>, List<TranslationByWord>>() {
                        @Override
                        public List<TranslationByWord> call(List<List<TranslationByWord>> lists) {
                            // Concatenates in vocabulary order without removing duplicates, so one
                            // title can appear as several suggestions.
                            List<TranslationByWord> list = new ArrayList<>();
                            for (int i = 0; i < lists.size(); i++) {
                                list.addAll(lists.get(i));

                            }
                            return list;
                        }
                    });
    }

    private void setListeners() {
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, but whitespace-only text and titles that are already
                // chips are added as typed.
                if(!input.getText().toString().equals("")){
                    translateAdapter.add(input.getText().toString());
                    input.setText("");
                }

            }
        });

        multitran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(Utils.toMultitran(word.getText().toString()));
            }
        });

        lingvo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(Utils.toAbbyy(word.getText().toString()));
            }
        });

        // Any touch on the root hides the keyboard; returning false leaves the event unconsumed so
        // normal touch handling still runs.
        clRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(word);
                return false;
            }
        });

        word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the word field only hides the keyboard and consumes the action; the
                // lookup has already run from the text watcher.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        hideKeyboard(word);
                        return true;
                    default:
                        return false;
                }
            }
        });

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        if(!input.getText().toString().equals("")){
                            translateAdapter.add(input.getText().toString());
                            input.setText("");
                        }
                        // Returning false lets the default handling of the Done action run after
                        // the chip is added.
                        return false;
                    default:
                        return false;
                }
            }
        });

        // In new-word mode each change starts a fresh lookup. In edit mode each change goes to
        // editCurrentWord, which renames the stored word and reloads.
        word.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                if (!wordEdit)
                    setWord2(s.toString());
                else {
                    if (!editWord)
                        editCurrentWord(s.toString());
                }
            }
        });

    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_translate_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // Back in the toolbar behaves like the system back button.
                getActivity().onBackPressed();
            }
        });

        toolbar.setApplyListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                apply();
            }
        });

    }

    private void apply() {
        // Only the chip count decides; the suggestions' check marks play no part, so a typed-in
        // chip alone is enough.
        if(translateAdapter.getCount() != 0){
            checkWord();
        } else {
            toast(R.string.need_to_translate);
        }

    }

    /**
     * Looks for another word with the same text in the same wordlist; edit mode excludes wordID so
     * the word does not match itself. A match opens the duplicate screen with the found word's id,
     * the wordlist id and the mode, plus the current id in edit mode; with no match the word is
     * saved directly.
     */
    private void checkWord() {
        if(!wordEdit){
            Word existWord = checkIfWordExistInThisWordlist();
            if(existWord == null){
                saveWordToDB();
            } else {
                Bundle args = new Bundle();
                args.putBoolean("WORD_EDIT", wordEdit);
                args.putInt("EXIST_WORD", existWord.getId());
                args.putInt("wordlist_id", wordlistID);
                switchFragment(Fragments.WORD_DUPLICATE, args);

            }
        } else {
            Word existWord = checkWordByID(wordID);
            if(existWord == null){
                saveWordToDB();
            } else {
                Bundle args = new Bundle();
                args.putBoolean("WORD_EDIT", wordEdit);
                args.putInt("EXIST_WORD", existWord.getId());
                args.putInt("CURRENT_WID", wordID);
                args.putInt("wordlist_id", wordlistID);
                switchFragment(Fragments.WORD_DUPLICATE, args);

            }
        }

    }

    private Word checkIfWordExistInThisWordlist() {

        return DBController.getInstance().getWordByWordInWordist(word.getText().toString(), wordlistID);
    }

    private Word checkWordByID(int wordID) {

        return  DBController.getInstance().getWordByWordInWordistExclID(word.getText().toString(), wordlistID, wordID);
    }

    private void saveWordToDB() {

        if(!wordEdit){
            List<Word> wordList = new ArrayList<>();
            // This local shadows the field; this.word is the EditText that supplies the text.
            final Word word = new Word();
            word.setList_id(wordlistID);
            word.setWord(this.word.getText().toString());
            wordList.add(word);
            // The new id comes from the Incrementer applied to the current unique id for Word.
            int wordID = DBController.Incrementer.getWordID(DBController.getInstance().getUniqID(Word.class));
            word.setId(wordID);
            final List<Translate> translates = getTranslates();
            for (int i = 0; i < translates.size(); i++) {
                // getTranslates filled word_id from the field wordID, which in this mode is the
                // argument value, so each translation is pointed at the new word's id.
                translates.get(i).setWord_id(word.getId());
            }
            // The word is inserted before its translations.
            DBController.getInstance().insertWords(wordList);
            DBController.getInstance().insertTranslates(translates);

            // One timestamp is shared by every upload chunk of this save.
            final String currentTimeStampString = Utils.getTimeStampString();
            final List<List<UploadWord2>> uploadChunks = WordSaver.saveWords50ByWords(wordList);

            for (int i = 0; i < uploadChunks.size(); i++) {
                // onNext is empty and nothing waits for the reply, so navigation below happens
                // without waiting for the upload.
                SyncApi.Request.saveWords(ListUploader.toUpload(uploadChunks.get(i)), currentTimeStampString).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                    @Override
                    public void onNext(SyncResponse syncResponse) {

                    }
                });

            }

            // Returns to the text editor when the Controller flag says so, otherwise to the word
            // list.
            if(Controller.getInstance().isBackToTextEditor()){
                backToFragment2(Fragments.TEXT_EDITOR_MY);
            } else
                backToFragment2(Fragments.WORDS);

        } else {
            // Edit mode brings the stored translations in line with the chips inside one
            // transaction: stored titles missing from the chips are deleted, chips already stored
            // are dropped, and the rest are inserted. Example: stored {dog, cat} and chips {Cat,
            // bird}; dog is deleted, Cat matches cat and is skipped, bird is inserted, leaving
            // {cat, bird} with the stored casing.
            List<Translate> translates = getTranslates();
            for (int i = 0; i < translates.size(); i++) {
                translates.get(i).setWord_id(wordID);
            }

            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            deleteTranslates(translates, NotMainRealm.getTranslates(wordID, realm), realm);

            // Read again after the deletions, so only surviving rows are compared.
            List<Translate> translatesFromDB = NotMainRealm.getTranslates(wordID, realm);
            // Walks backwards because findMatches may remove the current element; a removal only
            // shifts indexes already visited.
            for (int i = translates.size() - 1; i >= 0; i--) {
                findMatches(translatesFromDB, translates, translates.get(i));

            }

            // Nothing is inserted when every chip was already stored.
            if(translates.size() > 0)
                NotMainRealm.insertTranslates(translates, realm);

            realm.commitTransaction();
            realm.close();

            final String currentTimeStampString = Utils.getTimeStampString();
            List<Word> words = new ArrayList<>();
            // Read after the commit so the upload carries the word as it is now stored, including
            // a rename from editCurrentWord.
            words.add(DBController.getInstance().getWord(wordID));
            final List<List<UploadWord2>> uploadChunks = WordSaver.saveWords50ByWords(words);

            for (int i = 0; i < uploadChunks.size(); i++) {
                SyncApi.Request.saveWords(ListUploader.toUpload(uploadChunks.get(i)), currentTimeStampString)
                        .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                            @Override
                            public void onNext(SyncResponse syncResponse) {
                            }
                        });
            }

            // Edit mode returns to the word list whatever the Controller flag says.
            backToFragment2(Fragments.WORDS);
        }

    }

    /**
     * Collects the stored translations whose title, ignoring case, equals no fresh title, then
     * deletes each one found by id through DBController. The caller must already have opened the
     * transaction, because deleteFromRealm needs one.
     */
    private void deleteTranslates(List<Translate> freshTranslates, List<Translate> savedTranslates, final Realm realm) {
        List<Translate> toDelete = new ArrayList<>();

        for (int i = 0; i < savedTranslates.size(); i++) {
            boolean isCotains = false;
            for (int j = 0; j < freshTranslates.size(); j++) {
                if(savedTranslates.get(i).getTitle().toLowerCase().equals(freshTranslates.get(j).getTitle().toLowerCase())){
                    isCotains = true;
                }
            }
            if(!isCotains)
                toDelete.add(savedTranslates.get(i));
        }

        if(toDelete.size() > 0)
            for (int i = 0; i < toDelete.size(); i++) {
                DBController.getInstance().getTranslateById(toDelete.get(i).getId())
                        .deleteFromRealm();
            }
    }

    /**
     * Removes translate from freshTranslates when any stored title equals its title ignoring case;
     * otherwise the list is left as it was.
     */
    private void findMatches(List<Translate> fromDB, List<Translate> freshTranslates, Translate translate) {
        for (int i = 0; i < fromDB.size(); i++) {
            if(translate.getTitle().toLowerCase().equals(fromDB.get(i).getTitle().toLowerCase()))
                freshTranslates.remove(translate);
        }
    }

    /**
     * Builds one unsaved Translate per chip, in chip order, titled by the chip and tied to the
     * field wordID. The unique-id base is read once and passed to the Incrementer for each chip.
     */
    private List<Translate> getTranslates() {
        List<Translate> translates = new ArrayList<>();
        List<String> list = translateAdapter.list;
        int uniqID = DBController.getInstance().getUniqID(Translate.class);
        for (int i = 0; i < list.size(); i++) {
            Translate translate = new Translate();
            translate.setTitle(list.get(i));
            translate.setWord_id(wordID);
            int transID = DBController.Incrementer.getTranslateID(uniqID);
            translate.setId(transID);
            translates.add(translate);
        }
        return translates;
    }

    private void setViews(View rootView) {
        toolbar = (ToolbarView) rootView.findViewById(R.id.toolbar);
        word = (EditText) rootView.findViewById(R.id.etTranslateWord);
        edit = (FrameLayout) rootView.findViewById(R.id.frameEdit);
        flowTranslate = (FlowLayout) rootView.findViewById(R.id.flowTranslates);
        input = (EditText) rootView.findViewById(R.id.etTranslate);
        add = (FrameLayout) rootView.findViewById(R.id.frameAdd);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvTranslates);
        multitran = (ImageView) rootView.findViewById(R.id.ivMultitran);
        lingvo = (ImageView) rootView.findViewById(R.id.ivLingvo);
        clRoot = (ConstraintLayout) rootView.findViewById(R.id.clRoot);

        // Nested scrolling is off, so the suggestion list scrolls with its parent rather than on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);

        // Shows the argument word, or the one restored by checkIfBackTo, before any watcher is
        // attached.
        word.setText(wordToTranslate);

        // Every change of the chip list removes and redraws all chips, which keeps each chip's
        // captured position equal to its index in the list.
        translateAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                flowTranslate.removeAllViews();
                for (int i = 0; i < translateAdapter.getCount(); i++) {
                    flowTranslate.addView(translateAdapter.getView(i, null, flowTranslate));

                }
            }
        });
    }

    /**
     * Holds the chip titles that apply saves. It feeds the FlowLayout through the observer in
     * setViews, so getView runs for every chip on each change.
     */
    private class TranslateAdapter extends BaseAdapter {
        public List<String> list = new ArrayList<>();

        public void remove(int posit) {
            list.remove(posit);
            notifyDataSetChanged();
        }

        /**
         * Removes every entry equal to name, case-sensitively, walking backwards so a removal does
         * not skip the next entry. With no match the list is unchanged, but observers are still
         * notified.
         */
        public void removeByName(String name) {
            int posit = 0;
            for (int i = list.size() - 1; i >= 0; i--) {
                if(list.get(i).equals(name)){
                    posit = i;
                    list.remove(posit);
                }

            }
            notifyDataSetChanged();
        }

        public void add(String item) {
            list.add(item);
            notifyDataSetChanged();
        }

        public void add(List<String> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Puts a new list object in place of the old one and copies the given entries into it; an
         * empty argument removes all chips.
         */
        public void clearAndAdd(List<String> list) {
            this.list = new ArrayList<>();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever an earlier chip is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // convertView is ignored; a new chip view is built on each call.
            final TranslateItemView tiv = new TranslateItemView(getContext());
            tiv.setName(list.get(position));
            tiv.setCloseListener(new TranslateItemView.CloseListener() {
                @Override
                public void close() {
                    // Removing by position is correct because the observer rebuilt all chips after
                    // the last change. The suggestions with the same title are then unticked.
                    remove(position);
                    checkAdapter.setUncheckedByName(tiv.getName());
                }
            });
            return tiv;
        }
    }

    /**
     * Shows the suggestions with check marks; items is the list held by the ItemsAdapter base, and
     * its titles are matched against the chips.
     */
    public class CheckedAdapter extends ItemsAdapter<CheckableItem<TranslationByWord>, TranslateCheckItemView> {

        public CheckedAdapter() { setItemClickListener(); }

        @Override
        protected TranslateCheckItemView getCustomView(Context context, int viewType) {
            return new TranslateCheckItemView(context);
        }

        public void setItemClickListener() {
            super.setItemClickListener(new ICommand<CheckableItem<TranslationByWord>>() {
                @Override
                public void exec(final CheckableItem<TranslationByWord> checkableItem) {
                    // Ticking adds the title once as a chip and ticks every suggestion with that
                    // title, so duplicates from several vocabularies stay in step. Unticking
                    // removes every chip with that title, including one typed by hand, and unticks
                    // all same-title suggestions. Example: a ticked "house" plus a typed "house"
                    // gives two chips, and tapping the suggestion removes both.
                    if(!checkableItem.isChecked()){
                        translateAdapter.add(checkableItem.getItem().title);
                        checkableItem.setChecked(true);
                        setCheckedByName(checkableItem.getItem().title);
                        notifyDataSetChanged();

                    } else {
                        checkableItem.setChecked(false);
                        translateAdapter.removeByName(checkableItem.getItem().title);
                        setUncheckedByName(checkableItem.getItem().title);
                        translateAdapter.notifyDataSetChanged();
                        notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Clears the check on every suggestion whose title equals s exactly, then redraws; called
         * when a chip is closed or a suggestion is unticked.
         */
        private void setUncheckedByName(String s){
            List<CheckableItem<TranslationByWord>> list = items;
            for (int i = 0; i < list.size(); i++) {
                final CheckableItem<TranslationByWord> checkableItem = list.get(i);
                if(checkableItem.getItem().title.equals(s)){
                    checkableItem.setChecked(false);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Sets the check on every suggestion whose title equals s exactly, then redraws; used for
         * stored translations and for newly ticked suggestions.
         */
        private void setCheckedByName(String s){
            List<CheckableItem<TranslationByWord>> list = items;
            for (int i = 0; i < list.size(); i++) {
                final CheckableItem<TranslationByWord> checkableItem = list.get(i);
                if(checkableItem.getItem().title.equals(s)){
                    checkableItem.setChecked(true);
                }
            }
            notifyDataSetChanged();
        }
    }
}
