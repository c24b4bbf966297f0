/*
 * Lets a teacher choose which words of one word list go into a championship that is being built in
 * the shared Controller state, then sends it. onCreate reads the list and group IDs from that
 * state, and onCreateView wires the toolbar and the continue button before filling the
 * RecyclerView. The words come from the local database and are split by their new flag into two
 * sections, each led by a header item that a percent helper keeps updated. Tapping a word speaks
 * it and its translation through the shared TTS engine, and a second action toggles its checked
 * flag. Continue asks for a date, stores the expiry and the checked words in the draft, and posts
 * it to the server.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ChampWordListAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.dialog.CreateChampTimeDialog;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.OldNewWordsPercentHelper;
import su.priritia.linguacloud.helper.PlayedMarks;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.ItemsAndHeaders;
import su.priritia.linguacloud.model.ResponseWithID;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.WordsDesc;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.test.NewWordsData;
import su.priritia.linguacloud.test.OldWordsData;
import su.priritia.linguacloud.view.ToolbarView;

public class CreateChampWordsFragment extends BaseFragment {

    private static final String TAG = "CreateChampWordsFragment";
    private FrameLayout frameLock;

    private TextToSpeech TTS;
    private int listID;
    private int groupID;

    private ToolbarView toolbar;
    private TextView tvContinue;
    private RecyclerView recyclerView;


    private OldWordsData oldWords;
    private NewWordsData newWords;
    private ChampWordListAdapter adapter;
    private Handler handler;
    private final PlayedMarks playedMarks = new PlayedMarks();

    private static final int ALL_NEW_WORDS = 0;
    private static final int ALL_WORDS = 1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both IDs are read once, so Controller.getCreateChamp() must already hold a draft when
        // this fragment is created, or these calls throw.
        listID = Controller.getInstance().getCreateChamp().getListID();
        groupID = Controller.getInstance().getCreateChamp().getGroupID();
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.CREATE_CHAMP_02;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_champ_01, container, false);

        TTS =  Controller.getInstance().getTTS();
        // The handler goes to playedMarks.listener along with the adapter, which play-progress
        // callbacks are given to work with.
        handler = new Handler();

        setViews(view);
        setToolbar();
        setListeners();
        // This must come after setViews because it uses recyclerView, and it ends by loading the
        // data into the list.
        initList();

        return view;
    }

    private void initList(){
        adapter = new ChampWordListAdapter();
        recyclerView.setAdapter(adapter);
        // The sticky manager is built from the adapter, so the adapter is created first;
        // setTestData later casts getLayoutManager() back to StickyLayoutManager.
        recyclerView.setLayoutManager(new StickyLayoutManager(getContext(), adapter));

        adapter.setItemClickListener(new ICommand<ItemsAndHeaders>() {
            @Override
            public void exec(ItemsAndHeaders itemsAndHeaders) {
                // Only word rows react to a tap; the description and both header rows are ignored.
                if(itemsAndHeaders.getItemType() == Consts.ItemType.WORD_WITH_TRANSLATE){
                    playWithListener((WordWithTranslate)itemsAndHeaders);
                }
            }
        });

        adapter.setItemSecondListener(new ICommand<ItemsAndHeaders>() {
            @Override
            public void exec(ItemsAndHeaders item) {
                if(item.getItemType() == Consts.ItemType.WORD_WITH_TRANSLATE){
                    ((WordWithTranslate)item).checked ^= true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        getData();
    }

    /** взять слова из БД и определить новые/старые */
    private void getData(){
        setTestData();
    }

    /**
     * Fills the adapter in a fixed order: the description at position 0, the new-words header at
     * 1, the new words, the old-words header, then the old words.
     */
    private void setTestData(){

        oldWords = new OldWordsData();
        newWords = new NewWordsData();

        newWords.needToShowPercent = true;
        oldWords.needToShowPercent = true;

        WordsDesc desc = new WordsDesc(getString(R.string.teacher_create_champ_desc_01));
        adapter.addItem(desc);

        adapter.addItem(newWords);

        // Every word of the list is read, and each one then costs a further translation query
        // below.
        List<Word> words = DBController.getInstance().getWordsWithServerID(listID);

        List<ItemsAndHeaders> newList = new ArrayList<>();
        List<ItemsAndHeaders> oldList = new ArrayList<>();

        for (Word w : words) {
            WordWithTranslate wwt = new WordWithTranslate(w);
            // Each word is wrapped with display flags and its full translation before it is sorted
            // into a section.
            wwt.closeState = WordWithTranslate.State.CENTER;
            wwt.asTeacher = true;
            wwt.forDict = true;
            wwt.setFullTranslate(DBController.getInstance().getTranslates(w.getId()));
            // Only the value 1 counts as new; any other value puts the word in the old section.
            if (w.getIs_new() == 1){
                newList.add(wwt);
            } else {
                oldList.add(wwt);
            }
        }

        newWords.count = newList.size();
        // Position 1, because the description item takes position 0.
        newWords.startPos = 1;

        adapter.addItems(newList);

        oldWords.count = oldList.size();

        adapter.addItem(oldWords);

        // Worked value: with 3 new words, oldWords.startPos is 1 + 3 + 1 = 5. Both headers need count
        // and startPos filled before the percent helper is built from them below.
        oldWords.startPos = newWords.startPos + newWords.count + 1;

        // The helper gets both headers and the sticky manager, and its bind helper is installed on
        // the adapter before the old words are added.
        OldNewWordsPercentHelper percentHelper = new OldNewWordsPercentHelper(oldWords, newWords, (StickyLayoutManager) recyclerView.getLayoutManager(), true);
        adapter.bindListener = percentHelper.getBindHelper();

        adapter.addItems(oldList);

    }

    //===============================================================
    //-------------------------- Play -------------------------------
    //===============================================================

    public void play(WordWithTranslate wwt){
        TTS.setLanguage(new Locale("en"));
        TTS.speak(wwt.word, TextToSpeech.QUEUE_FLUSH, null);

        TTS.setLanguage(new Locale("ru"));
        TTS.speak(wwt.translate, TextToSpeech.QUEUE_ADD, null);

    }

    /**
     * Unlike play, the word is appended to the queue, so repeated taps line up instead of cutting
     * each other off; both utterances are registered in playedMarks.
     */
    private void playWithListener(final WordWithTranslate wwt){
        HashMap<String, String> hash = new HashMap<>();
        // With the HashMap form of speak, progress callbacks only fire when an utterance id is
        // given. Each utterance gets its own id from playedMarks.
        hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playedMarks.add(wwt));

        TTS.setLanguage(new Locale("en"));
        // The listener is replaced on every call, so it always wraps the current handler and
        // adapter.
        TTS.setOnUtteranceProgressListener(playedMarks.listener(handler, adapter));
        TTS.speak(wwt.word, TextToSpeech.QUEUE_ADD, hash);

        TTS.setLanguage(new Locale("ru"));
        // The same map is reused, and put replaces the id under the same key, so the translation
        // gets its own id.
        hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playedMarks.add(wwt));
        TTS.speak(wwt.translate, TextToSpeech.QUEUE_ADD, hash);

    }

    //===============================================================
    //-------------------------- UI ---------------------------------
    //===============================================================

    private void setListeners() {
        /** Продолжить -> стартует диалог ввода даты и времени */
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives the chosen time and a flag; nothing is sent unless that
                // flag is true.
                CreateChampTimeDialog.make(getContext(), false, false, new ICommand2<Long, Boolean>() {
                    @Override
                    public void exec(Long aLong, Boolean remember) {
                        if (remember) {
                            // The screen is locked before the request, and both onNext and onError
                            // unlock it.
                            lock();
                            // The time is divided by 1000 and cast to int, truncating; for example
                            // 90500 becomes 90.
                            Controller.getInstance().getCreateChamp().setExpDate((int)(aLong/1000));
                            // The checked words are collected at this moment, so later changes to
                            // the list are not part of the request.
                            Controller.getInstance().getCreateChamp().setWords(getCheckedWords());
                            Api.Request.createChamp(Controller.getInstance().getCreateChamp())
                                    .subscribe(new Api.DataSubscriber<ResponseWithID>() {
                                        @Override
                                        public void onNext(ResponseWithID id) {
                                            unlock();
                                            // Any status other than 1 leaves the draft in place
                                            // and the screen open, without a message.
                                            if (id.status == 1) {
                                                Controller.getInstance().setCreateChamp(null);
                                                switchFragment(Fragments.CHAMP_LIST, SwitchFragmentEvent.Direction.BACKTO);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            unlock();
                                            super.onError(e);
                                            toast(R.string.something_went_wrong);
                                            // An HTTP failure reports its HTTP message and code;
                                            // any other failure reports only the exception
                                            // message.
                                            if (e instanceof HttpException) {
                                                HttpException getError = (HttpException) e;
                                                EventBus.getDefault().postSticky(new ErrorDialogEvent((getError).message(), getError.code()));
                                            } else {
                                                EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                            }
                                        }
                                    });
                        }
                    }
                }).show();
            }
        });
    }

    private void setToolbar(){
        toolbar.setTitle(R.string.fragment_create_champ_title_01);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
        toolbar.setApplyListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                onApply();
            }
        });
    }

    private void onApply() {
        // The index of the chosen option reaches actionsBy, so the option order must match
        // ALL_NEW_WORDS (0) and ALL_WORDS (1).
        showDialog(getString(R.string.choose_action),
                new String[]{getString(R.string.check_all_new_words),
                        getString(R.string.check_all_words)},
                new ICommand<Integer>() {
                    @Override
                    public void exec(Integer action) {
                        actionsBy(action);
                    }
                });

    }

    private void actionsBy(int action) {
        // Any other value only triggers the redraw below.
        switch (action){
            case ALL_NEW_WORDS:
                // Clearing first makes each choice replace the current selection rather than add
                // to it.
                adapter.uncheckAll();
                adapter.checkAllNewWords();
                break;
            case ALL_WORDS:
                adapter.uncheckAll();
                adapter.checkAllWords();
                break;
        }
        adapter.notifyDataSetChanged();
    }

    private void setViews(View view){

        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        tvContinue = (TextView) view.findViewById(R.id.tvContinue);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        frameLock = (FrameLayout) view.findViewById(R.id.frameLock);
    }

    /**
     * Every item whose type is not a new-words header, an old-words header or the description is
     * cast to WordWithTranslate, so any other kind of row added to the adapter would make this
     * cast fail.
     */
    private List<Word> getCheckedWords(){
        List<ItemsAndHeaders> itemsAndHeaderses = adapter.getList();
        List<Word> returnedItems = new ArrayList<>();
        for (int i=0; i<itemsAndHeaderses.size(); i++){
            if (itemsAndHeaderses.get(i).getItemType() != Consts.ItemType.NEW_WORD &&
                    itemsAndHeaderses.get(i).getItemType() != Consts.ItemType.OLD_WORD &&
                    itemsAndHeaderses.get(i).getItemType() != Consts.ItemType.DESC){
                WordWithTranslate wordWithTranslate = (WordWithTranslate) itemsAndHeaderses.get(i);
                if (wordWithTranslate.checked){
                    // Each checked row is turned back into a Word for the request, in list order:
                    // new words first, then old words.
                    returnedItems.add(new Word(wordWithTranslate));
                }
            }
        }
        return returnedItems;
    }

}
