/*
 * Shows a teacher the words of one word list, read from the local database and grouped under
 * sticky headers into new and old words, and speaks a tapped word and then its translation through
 * the shared text-to-speech engine. onCreate reads the list id from the arguments. onCreateView
 * binds the views, sets up the toolbar, then builds the adapter and fills it in one pass. Taps go
 * from the adapter's click listener into playWithListener, which tags each utterance through
 * playedMarks and hands that helper's progress listener the fragment's handler and adapter.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.TeacherWordListAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.PlayedMarks;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ItemsAndHeaders;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.WordsInList;
import su.priritia.linguacloud.test.NewWordsData;
import su.priritia.linguacloud.test.OldWordsData;
import su.priritia.linguacloud.view.ToolbarView;

public class TeacherWordListFragment extends BaseFragment {
    private static final String TAG = "TeacherWordListFragment";

    private int listID;
    private int groupID;
    private ToolbarView toolbar;
    private RecyclerView recyclerView;
    private TeacherWordListAdapter adapter;
    private TextToSpeech TTS;
    private final PlayedMarks playedMarks = new PlayedMarks();
    private OldWordsData od;
    private NewWordsData nd;
    private Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt yields 0 when a key is absent, but getArguments() itself must be non-null,
        // so this fragment has to be created with an arguments bundle.
        listID = getArguments().getInt("wordlist_id");
        groupID = getArguments().getInt("MY_GROUPS_ID");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.TEACHER_WORD_LIST;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teacher_word_list, container, false);

        TTS = Controller.getInstance().getTTS();
        // A Handler made with no arguments binds to the looper of the thread running onCreateView;
        // it is later passed to the utterance listener built by playedMarks.
        handler = new Handler();

        // setViews has to run first because setToolbar and initList use the toolbar and
        // recyclerView fields it assigns.
        setViews(v);
        setToolbar();
        initList();

        return v;
    }

    private void initList() {

        adapter = new TeacherWordListAdapter();
        adapter.setItemClickListener(new ICommand<ItemsAndHeaders>() {
            @Override
            public void exec(ItemsAndHeaders itemsAndHeaders) {
                // Only word rows react to taps; header and count rows pass through with nothing
                // spoken.
                if (itemsAndHeaders.getItemType() == Consts.ItemType.WORD_WITH_TRANSLATE)
                    playWithListener((WordWithTranslate) itemsAndHeaders);
            }
        });
        recyclerView.setLayoutManager(new StickyLayoutManager(getContext(), adapter));
        recyclerView.setAdapter(adapter);

        setData();
    }

    @SuppressWarnings("deprecation")
    public void play(WordWithTranslate item) {
        TTS.setLanguage(new Locale("en"));
        // QUEUE_FLUSH drops whatever is still queued or speaking, then the translation is appended
        // with QUEUE_ADD so the two play back to back, English first, then Russian.
        TTS.speak(item.word, TextToSpeech.QUEUE_FLUSH, null);
        TTS.setLanguage(new Locale("ru"));
        TTS.speak(item.translate, TextToSpeech.QUEUE_ADD, null);
    }

    @SuppressWarnings("deprecation")
    private void playWithListener(final WordWithTranslate wwt) {
        // Each utterance gets its own utterance ID from playedMarks, so the callbacks can tell
        // the word from its translation.
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playedMarks.add(wwt));

        TTS.setLanguage(new Locale("en"));
        // The engine holds a single progress listener, so setting it on every tap replaces
        // whatever listener was set on the shared engine before.
        TTS.setOnUtteranceProgressListener(playedMarks.listener(handler, adapter));
        // QUEUE_ADD lets repeated taps line up behind each other instead of cutting the current
        // speech off.
        TTS.speak(wwt.word, TextToSpeech.QUEUE_ADD, params);

        TTS.setLanguage(new Locale("ru"));
        // The same map is reused; this put replaces the first utterance ID with a fresh one from
        // playedMarks before the translation is queued.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playedMarks.add(wwt));
        TTS.speak(wwt.translate, TextToSpeech.QUEUE_ADD, params);
    }

    /**
     * Builds the list in display order: total-count row, new-words header, new words, old-words
     * header, old words. For example 5 words with is_new 1,0,1,0,0 give a total of 5, then 2 new,
     * then 3 old.
     */
    private void setData() {
        List<Word> wordsTemp = DBController.getInstance().getWords(listID);
        //add WordsInList
        WordsInList wil = new WordsInList(wordsTemp.size());
        adapter.addItem(wil);
        //create OldWordsData
        od = new OldWordsData();
        //add NewWordsData
        nd = new NewWordsData();
        // nd is added before the loop so its header sits above the new words; its count is only
        // known after the loop and is filled in on the same object.
        adapter.addItem(nd);
        //new words
        List<ItemsAndHeaders> newWords = new ArrayList<>();
        //old words
        List<ItemsAndHeaders> oldWords = new ArrayList<>();

        for (Word word : wordsTemp) {
            WordWithTranslate wwt = new WordWithTranslate(word);
            wwt.closeState = WordWithTranslate.State.CENTER;
            wwt.asTeacher = true;

            // Translations are queried separately for each word, so a list of n words makes n+1
            // database calls.
            wwt.setFullTranslate(DBController.getInstance().getTranslates(word.getId()));

            // Only is_new equal to 1 counts as new; 0 or any other value puts the word in the old
            // group.
            if (word.getIs_new() == 1)
                newWords.add(wwt);
            else
                oldWords.add(wwt);
        }

        nd.count = newWords.size();
        adapter.addItems(newWords);

        od.count = oldWords.size();
        adapter.addItem(od);
        adapter.addItems(oldWords);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_teacher_word_list_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
    }
}
